package com.util;

import android.net.Uri;
import android.os.Handler;

import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (its address is a setting) for the newest version of this app over HTTP.
 */
public class AppUpdateUtil {
    public static final int WHAT_UPDATE_APP = 4661;
    private static final AppUpdateUtil s_appUpdateUtil = new AppUpdateUtil();

    public static AppUpdateUtil getSingleton() {
        return s_appUpdateUtil;
    }

    /** Posts WHAT_UPDATE_APP to the handler with the reply JSON, or with null when the server can't be read. */
    public void reqUpdateAppReq(final Handler handler) {
        final String strUrl = SharedPreferencesUtil.getUpdateServer() + "/UpdateAppReq";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strReply = null;
                try {
                    HttpURLConnection urlConn = (HttpURLConnection) new URL(strUrl).openConnection();
                    urlConn.setConnectTimeout(5000);
                    urlConn.setReadTimeout(5000);
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = urlConn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        for (int s32Len; (s32Len = is.read(buffer)) > 0; ) {
                            bos.write(buffer, 0, s32Len);
                        }
                        is.close();
                        strReply = bos.toString("UTF-8");
                    }
                    urlConn.disconnect();
                } catch (IOException e) {
                    LogUtil.e("update check: " + e);
                }
                handler.obtainMessage(WHAT_UPDATE_APP, strReply).sendToTarget();
            }
        }).start();
    }

    /** The address of the APK that the update reply names. */
    public String createAppDownloadUri(String strUpdateXml) {
        return SharedPreferencesUtil.getUpdateServer() + "/download/" + Uri.encode(strUpdateXml);
    }
}
