/*
 * Checks a server for a newer app build, reports the result through a dialog activity or toasts,
 * and downloads the new APK on request. onStartCommand either opens the wait dialog or calls
 * checkUpdate directly. The reply reaches m_handlerUpdate, which posts one of the status codes to
 * m_handler, and m_handler forwards each code to whichever listener a bound client registered. The
 * URL saved by the check is read later by downloadApkThread, so downloadApk does useful work only
 * after a HAVE_NEW_VERSION result. Progress and completion from the worker thread also pass
 * through m_handler, so listeners are called on the handler's thread.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.activity.defense.MaAppUpdateDialogActivity;
import com.smartdefense.R;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUpdateUtil;
import com.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class AppUpdateService extends Service{

    /**
     * Message.what codes for m_handler. DOWNLOAD shares the value 1 with DIALOG_WAIT, but the two
     * sets travel on different channels: one as Message.what and the other as the DIALOG_MODE
     * extra.
     */
    private final int DOWNLOAD = 1;
    private final int DOWNLOAD_FINISH = 2;
    private final int HAVE_NEW_VERSION = 3;
    private final int NO_NEW_VERSION = 4;
    private final int CONNECT_SERVER_ERR = 5;
    private final int DOWNLOAD_STOP = 6;

    private final int DIALOG_WAIT = 1;
    private final int DIALOG_NOTICE = 2;

    /**
     * Written by the download thread and read by m_handler when a DOWNLOAD message arrives, so a
     * listener sees the latest value rather than one value per message.
     */
    private int m_s32Progress;
    /**
     * Set only when a newer version is found. Null or empty makes the download thread return at
     * once.
     */
    private String m_strDownUrl;
    private OnProgressListener m_onProgressListener;
    private OnDialogDownloadListener m_onDialogDownloadListener;
    private OnDialogWaitListener m_onDialogWaitListener;
    //停止下载apk线程
    private volatile boolean m_bIsCancelUpdate;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the dialog flag set, the wait dialog activity is opened instead of requesting the
        // check from here.
        if(MaApplication.isShowUpdateDialog()) {
            showDialogActivity(DIALOG_WAIT);
        }else{
            checkUpdate();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MsgBinder; clients call getService on it to reach this instance
        // and register listeners.
        return new MsgBinder();
    }


    // MsgBinder
    public class MsgBinder extends Binder {
        public AppUpdateService getService() {
            return AppUpdateService.this;
        }
    }

    public AppUpdateService() {

    }

    public void checkUpdate(){
        AppUpdateUtil.getSingleton().reqUpdateAppReq(m_handlerUpdate);
    }

    private Handler m_handlerUpdate = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String jsonStr = (String) message.obj;
            // A reply with another what code, or with no text, counts as a server error.
            if((message.what != AppUpdateUtil.WHAT_UPDATE_APP) || TextUtils.isEmpty(jsonStr)){
                //请求校验出错
                m_handler.sendEmptyMessage(CONNECT_SERVER_ERR);
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String strOpt = jsonObject.getString("opt");
                if("UpdateAppReq".equals(strOpt)){
                    JSONObject jsonResp = jsonObject.getJSONObject("response");
                    int s32Ret = jsonResp.getInt("ret");
                    // Any ret other than 0, a different opt, or a version not above the installed
                    // one falls through to NO_NEW_VERSION below.
                    if (s32Ret == 0) {
                        //检验是否有新版本
                        int s32NewVer = XmlDevice.changeStrToS32(jsonResp.getString("updateVersion")) - 1;
                        if(s32NewVer > AppUtil.getVersionCode()){
                            //有新版本
                            m_strDownUrl = AppUpdateUtil.getSingleton().createAppDownloadUri(jsonResp.getString("updateXml"));
                            m_handler.sendEmptyMessage(HAVE_NEW_VERSION);
                            return  false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that cannot be read is a server error, not "no new version"
                m_handler.sendEmptyMessage(CONNECT_SERVER_ERR);
                return false;
            }
            //请求无新版本
            m_handler.sendEmptyMessage(NO_NEW_VERSION);
            return false;
        }
    });

    //接收消息：包括更新应用,通知
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case DOWNLOAD_FINISH:
                    //下载完毕
                    if(m_onDialogDownloadListener != null){
                        m_onDialogDownloadListener.onDownloadFinish(true);
                    }
                    break;
                case DOWNLOAD:
                    if(m_onProgressListener != null){
                        m_onProgressListener.onProgress(m_s32Progress);
                    }
                    break;
                // The wait listener is told true, and then the notice dialog activity is started.
                case HAVE_NEW_VERSION:
                    if(m_onDialogWaitListener != null) {
                        m_onDialogWaitListener.onDialogStatus(true);
                    }
                    showDialogActivity(DIALOG_NOTICE);
                    break;
                case NO_NEW_VERSION:
                    if(m_onDialogWaitListener != null) {
                        m_onDialogWaitListener.onDialogStatus(false);
                    }
                    // The no-update and server-error toasts appear only when the dialog flag is
                    // set, so a check without it gives no visible feedback.
                    if(MaApplication.isShowUpdateDialog()) {
                        ToastUtil.showTips(R.string.soft_update_no);
                    }
                    break;
                case CONNECT_SERVER_ERR:
                    if(m_onDialogWaitListener != null) {
                        m_onDialogWaitListener.onDialogStatus(false);
                    }
                    if(MaApplication.isShowUpdateDialog()) {
                        ToastUtil.showTips(R.string.soft_update_server_fail);
                    }
                    break;
                case DOWNLOAD_STOP:
                    if(m_onDialogDownloadListener != null){
                        m_onDialogDownloadListener.onDownloadFinish(false);
                    }
                    break;
            }
            return false;
        }
    });

    private void showDialogActivity(int s32DialogModeFlag){
        Intent intent = new Intent(this, MaAppUpdateDialogActivity.class);
        // NEW_TASK is required because startActivity is called from a Service context, which has
        // no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DIALOG_MODE", s32DialogModeFlag);
        startActivity(intent);
    }

    /**
     * 外部停止下载应用
     * @param bIsCancel
     */
    public void setCancelUpdate(boolean bIsCancel) {
        // The field is volatile, so the download loop on its own thread sees the change when it
        // next tests the flag.
        m_bIsCancelUpdate = bIsCancel;
    }

    /**
     * 下载新版本应用
     */
    public void downloadApk() {
        //下载
        new downloadApkThread().start();
    }

    /**
     * 下载线程
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            if(TextUtils.isEmpty(m_strDownUrl)){
                //出错或者url为空
                ToastUtil.showTips(R.string.all_ctrl_fail);
                return;
            }
            try {
                URL url = new URL(m_strDownUrl);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                // 获取下载文件的Size
                urlConn.connect();
                // The content length is the divisor for the progress percentage.
                int file_size = urlConn.getContentLength();
                // 下载连接
                InputStream is = urlConn.getInputStream();
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "new.apk");

                FileOutputStream fos = new FileOutputStream(file);
                int len1 = 0;// 每个文件读取数
                int len2 = 0;// 下载文件总数
                byte[] buffer = new byte[1024];
                do {
                    len1 = is.read(buffer);
                    len2 += Math.max(len1, 0);
                    // Progress is the percentage of bytes received so far: 512 of 2048 gives 25. A
                    // read of -1 at end of stream is clamped to 0, so the running total is never
                    // reduced.
                    m_s32Progress = (int) (((float) len2 / file_size) * 100);
                    // A DOWNLOAD message is sent for every read, including the final empty one.
                    m_handler.sendEmptyMessage(DOWNLOAD);
                    // A read of zero or less ends the loop as a finished download. The cancel flag
                    // is tested only after a successful write, so cancelling takes effect at the
                    // next buffer boundary.
                    if (len1 <= 0) {
                        m_handler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buffer, 0, len1);
                } while (!m_bIsCancelUpdate);
                fos.close();
                is.close();
                // A cancelled loop leaves the partly written file in place and reports
                // DOWNLOAD_STOP.
                if (m_bIsCancelUpdate) {
                    // 停止下载
                    m_handler.sendEmptyMessage(DOWNLOAD_STOP);
                }
            } catch(MalformedURLException e) {
                // Bad URLs and I/O errors both report DOWNLOAD_STOP, which the download listener
                // receives as false.
                m_handler.sendEmptyMessage(DOWNLOAD_STOP);
                e.printStackTrace();
            }
            catch (IOException e) {
                m_handler.sendEmptyMessage(DOWNLOAD_STOP);
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives percentages from m_handler on the handler's thread.
     */
    public interface OnProgressListener{
        void onProgress(int s32Progress);
    }

    public void setOnDialogDownloadListener(OnDialogDownloadListener onDialogDownloadListener){
        m_onDialogDownloadListener = onDialogDownloadListener;
    }

    public interface OnDialogDownloadListener{
        void onDownloadFinish(boolean bIsSuccess);
    }

    public void setOnDialogWaitListener(OnDialogWaitListener onDialogWaitListener){
        m_onDialogWaitListener = onDialogWaitListener;
    }

    public interface OnDialogWaitListener{
        void onDialogStatus(boolean bIs);
    }

    public void setOnProgressListener(AppUpdateService.OnProgressListener onProgressListener) {
        this.m_onProgressListener = onProgressListener;
    }
}
