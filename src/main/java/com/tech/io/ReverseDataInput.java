package com.tech.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Little-endian reads over a DataInputStream, for frames written by a device.
 */
public class ReverseDataInput {
    private DataInputStream m_din;

    public ReverseDataInput(DataInputStream din) {
        m_din = din;
    }

    public void readFully(byte[] au8Data) throws IOException {
        m_din.readFully(au8Data);
    }

    public short readShort() throws IOException {
        return Short.reverseBytes(m_din.readShort());
    }
}
