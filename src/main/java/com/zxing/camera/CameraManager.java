package com.zxing.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

/**
 * The scanner's camera: opens the back camera into the preview surface and hands single NV21
 * preview frames to the decoder.
 */
public class CameraManager {
    private static CameraManager s_cameraManager;
    private Camera m_camera;
    private Camera.Size m_previewSize;
    private boolean m_bIsPreviewing;

    public static void init(Context context) {
        if (s_cameraManager == null) {
            s_cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return s_cameraManager;
    }

    /** Opens the camera into the holder's surface; the preview fills the layout it lies in. */
    public void openDriver(SurfaceHolder holder, View layout) throws IOException {
        if (m_camera == null) {
            m_camera = Camera.open();
            if (m_camera == null) {
                throw new IOException("no camera");
            }
            m_camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = m_camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            m_camera.setParameters(parameters);
            m_camera.setDisplayOrientation(90);
            m_previewSize = parameters.getPreviewSize();
        }
    }

    public void closeDriver() {
        stopPreview();
        if (m_camera != null) {
            m_camera.release();
            m_camera = null;
        }
    }

    public void startPreview() {
        if (m_camera != null && !m_bIsPreviewing) {
            m_camera.startPreview();
            m_bIsPreviewing = true;
        }
    }

    public void stopPreview() {
        if (m_camera != null && m_bIsPreviewing) {
            m_camera.setOneShotPreviewCallback(null);
            m_camera.stopPreview();
            m_bIsPreviewing = false;
        }
    }

    /** The next preview frame goes to the handler as message s32What: obj the NV21 data, arg1/arg2 its size. */
    public void requestPreviewFrame(final Handler handler, final int s32What) {
        if (m_camera != null && m_bIsPreviewing) {
            m_camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(s32What, m_previewSize.width, m_previewSize.height, data).sendToTarget();
                }
            });
        }
    }
}
