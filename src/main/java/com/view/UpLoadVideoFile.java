/*
 * Sends a local file over one TCP socket, on a background thread, as a series of XML requests with
 * at most 16 KiB of Base64 data each. Each request carries the alarm's account, number and
 * database address, plus the file name, the byte offset and the total size. The next piece goes
 * out only after a success reply. The net info, the alarm video and the listener must all be set
 * before start, because upLoad uses each one without checking. A refused piece or any exception
 * ends the upload without endUpLoad.
 */
package com.view;

import android.util.Base64;

import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import org.w3c.dom.Document;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Uploads an alarm's video file to the server of the alarm reply, in a thread of its own. The file
 * goes in pieces as UpLoadVideo requests, lines "TAP - 0 xml" as on the platform connection, each
 * answered before the next; the listener hears the start, the percentage after each piece and the end.
 */
public class UpLoadVideoFile {
    private static final int PIECE_SIZE = 16 * 1024;

    private OnUpLoadListener m_onUpLoadListener;
    private StructNetInfo m_structNetInfo;
    private StructTransAlarmVideo m_structTransAlarmVideo;

    public interface OnUpLoadListener {
        void startUpLoad();

        void endUpLoad();

        void processUpLoad(int nPos);
    }

    public void setOnUpLoadListener(OnUpLoadListener listener) {
        m_onUpLoadListener = listener;
    }

    public void setNetInfo(StructNetInfo structNetInfo) {
        m_structNetInfo = structNetInfo;
    }

    public void SetTransAlarmVideo(StructTransAlarmVideo structTransAlarmVideo) {
        m_structTransAlarmVideo = structTransAlarmVideo;
    }

    /**
     * start returns at once, and every listener callback then runs on the new thread, not the main
     * thread.
     */
    public void start(final String strPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upLoad(strPath);
            }
        }, "UpLoadVideoFile").start();
    }

    private void upLoad(String strPath) {
        File file = new File(strPath);
        try (Socket socket = new Socket(m_structNetInfo.getDomain(), m_structNetInfo.getPort());
             InputStream input = new FileInputStream(file)) {
            OutputStream output = socket.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            m_onUpLoadListener.startUpLoad();
            long s64Total = file.length();
            long s64Sent = 0;
            byte[] arrayPiece = new byte[PIECE_SIZE];
            int s32Read;
            // The loop ends when read returns 0 or -1, so an empty file sends no request and goes
            // straight to endUpLoad.
            while ((s32Read = input.read(arrayPiece)) > 0) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Account", XmlDevice.setStrValue(m_structTransAlarmVideo.getAccount()));
                map.put("AlarmNumber", XmlDevice.setStrValue(m_structTransAlarmVideo.getAlarmNumber()));
                map.put("DbIp", XmlDevice.setStrValue(m_structTransAlarmVideo.getDbIp()));
                map.put("DbPort", XmlDevice.setS32Value(m_structTransAlarmVideo.getDbPort()));
                map.put("FileName", XmlDevice.setStrValue(file.getName()));
                map.put("Offset", XmlDevice.setS64Value(s64Sent));
                map.put("Total", XmlDevice.setS64Value(s64Total));
                // Only the s32Read bytes actually read are encoded, so the last, shorter piece
                // carries none of the previous piece's leftover bytes.
                map.put("Data", XmlDevice.setDtaValue(Base64.encodeToString(arrayPiece, 0, s32Read, Base64.NO_WRAP)));
                byte[] xml = XmlDevice.setSimplePara("Pat", "UpLoadVideo", map);
                output.write(("TAP - 0 " + new String(xml, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8));
                output.flush();

                String strLine = reader.readLine();
                // The reply is split on spaces into at most four fields, and the fourth field,
                // which holds the rest of the line, is parsed as XML. A closed stream (a null
                // line) or fewer than four fields counts as a refusal.
                String[] arrayParts = strLine == null ? new String[0] : strLine.split(" ", 4);
                Document document = arrayParts.length == 4 ? XmlDevice.parse(arrayParts[3].getBytes(StandardCharsets.UTF_8)) : null;
                if (document == null || !XmlDevice.parseReqIsSuccess(document, XmlDevice.getLabels(document))) {
                    LogUtil.e("upload refused at " + s64Sent + ": " + strLine);
                    return;
                }
                s64Sent += s32Read;
                // For example, 16384 of 40000 bytes sent reports 40, and the last piece reports
                // 100. Multiplying as a long before the int cast keeps large files from
                // overflowing.
                m_onUpLoadListener.processUpLoad((int) (s64Sent * 100 / s64Total));
            }
            m_onUpLoadListener.endUpLoad();
        } catch (Exception e) {
            LogUtil.e("upload of " + strPath + " failed: " + e);
        }
    }
}
