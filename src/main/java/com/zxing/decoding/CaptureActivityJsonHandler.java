/*
 * Runs a decode loop between the main thread and a dedicated "decode" thread. Each request asks
 * the camera for one preview frame, which is delivered to the decode thread, where zxing reads the
 * whole frame's luminance. A miss posts DECODE_FAILED to the main thread, which then requests the
 * next frame. A hit posts DECODE_SUCCEEDED, which hands the result to the activity and requests no
 * further frames. CameraManager must be initialised with its camera opened before construction.
 */
package com.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.activity.defense.MaCaptureJsonActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Drives the scan: starts the preview, decodes preview frames with zxing on a worker thread until
 * one holds a code, then hands the result to the screen. Scanning stops there until
 * restartPreviewAndDecode.
 */
public class CaptureActivityJsonHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final MaCaptureJsonActivity m_activity;
    private final MultiFormatReader m_reader = new MultiFormatReader();
    private final HandlerThread m_decodeThread = new HandlerThread("decode");
    private final Handler m_decodeHandler;

    public CaptureActivityJsonHandler(MaCaptureJsonActivity activity, Collection<BarcodeFormat> decodeFormats,
            String strCharacterSet) {
        // Binding the handler to the main looper makes result handling and the activity calls run
        // on the UI thread, whatever thread builds the handler.
        super(Looper.getMainLooper());
        m_activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A null format list or null charset leaves that hint out, so the reader keeps its own
        // default for it.
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (strCharacterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, strCharacterSet);
        }
        m_reader.setHints(hints);
        m_decodeThread.start();
        m_decodeHandler = new Handler(m_decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                return true;
            }
        });
        // The preview must be running before the first frame request, because requestPreviewFrame
        // does nothing while the camera is not previewing.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    private void decode(byte[] data, int s32Width, int s32Height) {
        try {
            Result result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, s32Width, s32Height, 0, 0, s32Width, s32Height, false))));
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } catch (ReaderException e) {
            sendEmptyMessage(DECODE_FAILED);
        } finally {
            // reset clears the state that decodeWithState keeps, so each frame is decoded fresh,
            // whether the decode hit or missed.
            m_reader.reset();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODE_SUCCEEDED) {
            m_activity.handleDecode((Result) msg.obj, null);
        } else if (msg.what == DECODE_FAILED) {
            // A failed frame immediately asks for the next one, so scanning continues one frame at
            // a time until a success.
            CameraManager.get().requestPreviewFrame(m_decodeHandler, DECODE);
        }
    }

    public void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(m_decodeHandler, DECODE);
        m_activity.drawViewfinder();
    }

    /** Stops the preview and the decoder; no result arrives afterwards. */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        // quit ends the decode looper, and join waits up to 500 ms for a decode still in progress.
        // After that, any results already queued on this handler are removed.
        m_decodeThread.quit();
        try {
            m_decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
