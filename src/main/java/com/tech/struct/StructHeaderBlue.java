package com.tech.struct;

import com.tech.io.ReverseDataInput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 8-byte header of a Bluetooth frame, little-endian: 4 magic bytes, a reserved s16 and the
 * s16 size of the JSON body that follows.
 */
public class StructHeaderBlue {
    private byte[] m_au8Magic = {(byte) 0xA5, 0x5A, (byte) 0xA5, 0x5A};
    private short m_s16Reserved;
    private short m_s16DataSize;

    public byte[] getAu8Magic() {
        return m_au8Magic;
    }

    public void setData_size(short s16DataSize) {
        m_s16DataSize = s16DataSize;
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(m_au8Magic);
        dos.writeShort(Short.reverseBytes(m_s16Reserved));
        dos.writeShort(Short.reverseBytes(m_s16DataSize));
        return baos;
    }

    public void readObject(ReverseDataInput din) throws IOException {
        din.readFully(m_au8Magic);
        m_s16Reserved = din.readShort();
        m_s16DataSize = din.readShort();
    }
}
