/*
 * Keeps one socket to the platform host and port read from SharedPreferencesUtil. Requests become
 * single text lines written on one sender thread, which opens or reopens the socket when needed
 * and drops it on failure. A daemon reader per socket splits reply lines, and deliver turns each
 * into a Message for whichever Handler is registered at that moment.
 */
package com.ndk.manage;

import android.os.Handler;
import android.os.Message;

import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import org.w3c.dom.Document;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one connection to the platform. Requests go out as lines "KIND deviceId code payload";
 * each reply line is posted as a Message to the Handler registered last: DEV and SRV replies as
 * 0xa10a, DEVNEW as 0xa20a (obj = the JSON text), TAP as 0x1234 (obj = StructDocument).
 */
public class NetManage {
    public static final int WHAT_JSON = 0xa10a;
    public static final int WHAT_JSON_NEW = 0xa20a;
    public static final int WHAT_TAP = 0x1234;

    private static NetManage s_netManage;

    /**
     * One thread, so lines go out in call order and connect and close never overlap on the sending
     * side.
     */
    private final ExecutorService m_sender = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the reader thread reads it while other threads replace it.
     */
    private volatile Handler m_handler;
    /**
     * setDeviceId maps null or empty to this "-" default, so the device field of a line is never
     * blank.
     */
    private volatile String m_strDeviceId = "-";
    private Socket m_socket;
    private String m_strAddress;
    private OutputStream m_output;

    public static synchronized NetManage getSingleton() {
        if (s_netManage == null) {
            s_netManage = new NetManage();
        }
        return s_netManage;
    }

    /** Replaces the Handler that receives the replies. */
    public void registerHandler(Handler handler) {
        m_handler = handler;
    }

    public void setDeviceId(String strDeviceId) {
        m_strDeviceId = strDeviceId == null || strDeviceId.isEmpty() ? "-" : strDeviceId;
    }

    public void reqDeviceJson(byte[] data) {
        send("DEV", m_strDeviceId, 0, data);
    }

    public void reqDeviceJsonNew(byte[] data) {
        send("DEVNEW", m_strDeviceId, 0, data);
    }

    public void reqServerJson(byte[] data, int s32Code) {
        send("SRV", "-", s32Code, data);
    }

    public void reqTap(byte[] data, int s32Code) {
        send("TAP", "-", s32Code, data);
    }

    private void send(String strKind, String strDeviceId, int s32Code, byte[] data) {
        // Newlines in the payload become spaces because one line is one message; e.g. kind DEV,
        // device X1, code 0 and payload {"a":1} give the line DEV X1 0 {"a":1}.
        final byte[] line = (strKind + " " + strDeviceId + " " + s32Code + " "
                + new String(data, StandardCharsets.UTF_8).replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8);
        m_sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connect();
                    m_output.write(line);
                    m_output.flush();
                } catch (Exception e) {
                    // The socket is dropped so the next request reconnects; this line is not
                    // resent.
                    LogUtil.e("NetManage send failed: " + e);
                    close();
                }
            }
        });
    }

    /** Opens the connection from the settings of this moment when there is none to that address. */
    private void connect() throws Exception {
        String strAddress = SharedPreferencesUtil.getPlatformHost() + ":" + SharedPreferencesUtil.getPlatformPort();
        // Reuses the socket only while the host:port text still matches, so a changed setting
        // takes effect on the next send.
        if (m_socket != null && !m_socket.isClosed() && strAddress.equals(m_strAddress)) {
            return;
        }
        close();
        final Socket socket = new Socket(SharedPreferencesUtil.getPlatformHost(), SharedPreferencesUtil.getPlatformPort());
        m_socket = socket;
        m_strAddress = strAddress;
        m_output = socket.getOutputStream();
        // The reader is bound to this socket, so after a reconnect an old reader only closes its
        // own socket.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket);
            }
        }, "NetManage-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void close() {
        try {
            if (m_socket != null) {
                m_socket.close();
            }
        } catch (Exception e) {
            LogUtil.e("NetManage close: " + e);
        }
        m_socket = null;
    }

    private void read(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                // At most four parts, so spaces inside the payload stay in it; shorter lines are
                // skipped.
                String[] arrayParts = strLine.split(" ", 4);
                if (arrayParts.length == 4) {
                    deliver(arrayParts[0], arrayParts[3]);
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManage read: " + e);
        }
        try {
            socket.close();
        } catch (Exception e) {
            LogUtil.e("NetManage close: " + e);
        }
    }

    private void deliver(String strKind, String strPayload) throws Exception {
        Message msg = Message.obtain();
        if ("TAP".equals(strKind)) {
            // A parse error throws out of read's loop, which ends reading and closes that socket.
            Document document = XmlDevice.parse(strPayload.getBytes(StandardCharsets.UTF_8));
            msg.what = WHAT_TAP;
            msg.obj = new StructDocument(document, XmlDevice.getLabels(document));
        } else {
            msg.what = "DEVNEW".equals(strKind) ? WHAT_JSON_NEW : WHAT_JSON;
            msg.obj = strPayload;
        }
        // One read of the volatile field so the check and the send use the same Handler; with none
        // registered the reply is dropped.
        Handler handler = m_handler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
