// Stand-in for the native recorder library (not available here): encodes the queued I420 frames into
// an H.264 elementary stream (.264) with jcodec. A raw H.264 stream has no place for sound, so the
// queued PCM is accepted and dropped.
package com.ndk.api;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class RecordCore {
    private static final Map<Long, RecordCore> s_mapRecorder = new ConcurrentHashMap<Long, RecordCore>();
    private static final AtomicLong s_s64NextHandle = new AtomicLong(1);
    private static final byte[] END = new byte[0];

    private final BlockingQueue<byte[]> m_queueYuv = new LinkedBlockingQueue<byte[]>();
    private String m_strPath;
    private int m_s32Width;
    private int m_s32Height;
    private volatile Thread m_thread;

    public static long RMOpenHandle() {
        long s64Handle = s_s64NextHandle.getAndIncrement();
        s_mapRecorder.put(s64Handle, new RecordCore());
        return s64Handle;
    }

    public static void RMSetFileInfo(long s64Handle, String strPath, int s32Width, int s32Height) {
        RecordCore recorder = s_mapRecorder.get(s64Handle);
        if (recorder != null) {
            recorder.m_strPath = strPath;
            recorder.m_s32Width = s32Width;
            recorder.m_s32Height = s32Height;
        }
    }

    public static void RMStartRun(long s64Handle) {
        final RecordCore recorder = s_mapRecorder.get(s64Handle);
        if (recorder != null && recorder.m_thread == null) {
            recorder.m_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recorder.encode();
                }
            }, "RecordCore");
            recorder.m_thread.start();
        }
    }

    /** Queues one I420 frame of the size given to RMSetFileInfo; others are not taken. */
    public static void RMEnqueueYuv(long s64Handle, byte[] data, int s32Size) {
        RecordCore recorder = s_mapRecorder.get(s64Handle);
        if (recorder != null && recorder.m_thread != null
                && s32Size == recorder.m_s32Width * recorder.m_s32Height * 3 / 2) {
            byte[] frame = new byte[s32Size];
            System.arraycopy(data, 0, frame, 0, s32Size);
            recorder.m_queueYuv.add(frame);
        }
    }

    public static void RMEnqueuePcm(long s64Handle, byte[] data, int s32Size) {
    }

    /** Encodes what is queued, closes the file and returns. */
    public static void RMStopRun(long s64Handle) {
        RecordCore recorder = s_mapRecorder.get(s64Handle);
        Thread thread = recorder == null ? null : recorder.m_thread;
        if (thread != null) {
            recorder.m_queueYuv.add(END);
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recorder.m_thread = null;
        }
    }

    public static void RMCloseHandle(long s64Handle) {
        RMStopRun(s64Handle);
        s_mapRecorder.remove(s64Handle);
    }

    private void encode() {
        try (FileOutputStream out = new FileOutputStream(m_strPath)) {
            H264Encoder encoder = H264Encoder.createH264Encoder();
            Picture picture = Picture.create(m_s32Width, m_s32Height, ColorSpace.YUV420J);
            ByteBuffer buffer = ByteBuffer.allocate(m_s32Width * m_s32Height * 3);
            int s32Size = m_s32Width * m_s32Height;
            byte[] frame;
            while ((frame = m_queueYuv.take()) != END) {
                copyPlane(frame, 0, picture.getPlaneData(0));
                copyPlane(frame, s32Size, picture.getPlaneData(1));
                copyPlane(frame, s32Size * 5 / 4, picture.getPlaneData(2));
                buffer.clear();
                out.getChannel().write(encoder.encodeFrame(picture, buffer).getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** jcodec keeps samples as signed bytes centred on 0. */
    private static void copyPlane(byte[] frame, int s32Offset, byte[] plane) {
        for (int i = 0; i < plane.length; i++) {
            plane[i] = (byte) ((frame[s32Offset + i] & 0xff) - 128);
        }
    }
}
