/*
 * A portrait activity with a translucent status bar that acts as a dialog around AppUpdateService;
 * the "DIALOG_MODE" intent extra picks how it behaves. In wait mode it binds the service and, once
 * connected, asks it to check for an update; the service's wait callback then finishes the
 * activity, and stops the service first if no new version exists. In notice mode it binds the
 * service and shows a confirm panel; confirming swaps in a progress panel and starts the download,
 * whose progress and finish callbacks drive the bar and the install step. The service's callbacks
 * are set in onServiceConnected, so a button press before the bind completes finds
 * m_appUpdateService null and starts nothing.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.MaApplication;
import com.service.AppUpdateService;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;

import java.io.File;

public class MaAppUpdateDialogActivity extends Activity {

    /**
     * Mode values for the "DIALOG_MODE" extra; a missing extra reads as 0, which is DIALOG_ERR, so
     * the activity stops the service and closes at once.
     */
    private static final int DIALOG_ERR = 0;
    private static final int DIALOG_WAIT = 1;
    private static final int DIALOG_NOTICE = 2;
    /**
     * Set in onCreate and read again in onServiceConnected, where only DIALOG_WAIT starts an
     * update check.
     */
    private int m_s32Mode;
    /**
     * Result of bindService; onDestroy unbinds only when this is true, because unbinding a
     * connection that was never bound throws.
     */
    private boolean m_b32IsConnection;
    private Intent m_intentService;
    /**
     * Assigned only in onServiceConnected, so it stays null until the bind completes and every
     * click handler checks it first.
     */
    private AppUpdateService m_appUpdateService;     //软件更新服务
    /**
     * Looked up only after the user confirms, so progress callbacks that arrive earlier are
     * dropped by the null check in onProgress.
     */
    private ProgressBar m_pbDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d("onCreate()");

        //设置屏幕方向为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置支持状态栏沉浸模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        m_s32Mode = this.getIntent().getIntExtra("DIALOG_MODE",0);
        switch (m_s32Mode) {
            case DIALOG_WAIT:
                setContentView(R.layout.dialog_wait);
                TextView tvText = findViewById(R.id.tv_text);
                tvText.setText(R.string.all_please_wait);
                m_intentService = new Intent(this, AppUpdateService.class);
                // BIND_AUTO_CREATE creates the service if it is not running; the update check
                // itself starts later, in onServiceConnected.
                m_b32IsConnection = this.bindService(m_intentService, m_serviceConnection, Context.BIND_AUTO_CREATE);
                break ;
            case DIALOG_NOTICE:
                setContentView(R.layout.dialog_app_update);
                TextView tv_title = findViewById(R.id.tv_title);
                tv_title.setText(R.string.soft_update_title);
                TextView tvMessage = findViewById(R.id.message);
                tvMessage.setText(R.string.soft_update_info);
                m_intentService = new Intent(this, AppUpdateService.class);
                // Same binding as the wait mode, but no check starts here; the service is used
                // only once the user confirms.
                m_b32IsConnection  = this.bindService(m_intentService, m_serviceConnection, Context.BIND_AUTO_CREATE);

                findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.ll_notice).setVisibility(View.GONE);
                        findViewById(R.id.ll_download).setVisibility(View.VISIBLE);
                        TextView tv_title = findViewById(R.id.tv_title_download);
                        tv_title.setText(R.string.soft_updating);
                        m_pbDownload = (ProgressBar) findViewById(R.id.pb_update);
                        if (m_appUpdateService != null) {
                            // If the service is not connected yet, the panels still swap but no
                            // download starts.
                            m_appUpdateService.downloadApk();
                        }
                    }
                });
                findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
                findViewById(R.id.btn_cancel_update).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != m_appUpdateService) {
                            // Only sets the service's cancel flag; the activity is not closed
                            // here.
                            m_appUpdateService.setCancelUpdate(true);         //取消更新
                        }
                    }
                });
                break ;
            case DIALOG_ERR:
                closeActivity();
                break ;
            default:
                // Unknown mode values close without stopping the service.
                finish();
        }
    }


    /**
     * Looks for "new.apk" in the public Downloads folder; if the file is missing it returns
     * without finishing, so the dialog stays open.
     */
    private void installApk() {
        //当设备sdk版本大于7.0时，使用下面的安装方式否则会安装失败
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"new.apk");
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上版本
            Uri apkUri = FileProvider.getUriForFile(MaApplication.getContext(), "com.smartdefense.fileprovider", apkFile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        }
        startActivity(intent);
        // Finishing after handing off keeps this dialog from staying under the installer.
        finish();
    }

    private void stopAppUpdateService() {
        Intent intentService = new Intent(this, AppUpdateService.class);
        // stopService ends the started state, but the service stays alive while this activity is
        // still bound, until onDestroy unbinds.
        stopService(intentService);
    }

    private ServiceConnection m_serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Treats the binder as the service's local MsgBinder to reach the service object; all
            // three listeners are set before any check or download is requested.
            AppUpdateService.MsgBinder binder = (AppUpdateService.MsgBinder) service;
            m_appUpdateService = binder.getService();
            m_appUpdateService.setOnDialogWaitListener(new AppUpdateService.OnDialogWaitListener() {
                @Override
                public void onDialogStatus(boolean bIsHaveNewVersion) {
                    // The activity finishes whatever the result; the service is stopped only when
                    // there is no new version.
                    if (!bIsHaveNewVersion) {
                        stopAppUpdateService();
                    }
                    finish();
                }
            });

            m_appUpdateService.setOnProgressListener(new AppUpdateService.OnProgressListener() {
                @Override
                public void onProgress(int progress) {
                    if (m_pbDownload != null) {
                        m_pbDownload.setProgress(progress);
                    }
                }
            });

            m_appUpdateService.setOnDialogDownloadListener(new AppUpdateService.OnDialogDownloadListener() {
                @Override
                public void onDownloadFinish(boolean bIsStatus) {
                    // The service is stopped before installing or reporting failure, on both
                    // outcomes.
                    stopAppUpdateService(); //停止软件更新服务
                    if (bIsStatus) {
                        installApk();   //安装APK文件
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        finish();
                    }
                }
            });

            // In notice mode the check is skipped; the user starts the download by confirming.
            if (m_s32Mode == DIALOG_WAIT) {
                m_appUpdateService.checkUpdate();          //检查APP软件更新
            }
        }

        // Left empty, so m_appUpdateService keeps its last value after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
        // Only the first back press acts, not auto-repeats; other keys return false without
        // calling super.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }
        return false;
    }


    private void closeActivity() {
        stopAppUpdateService();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if the bind succeeded; m_intentService is non-null only in the wait and
        // notice modes.
        if (m_intentService != null && m_b32IsConnection) {
            this.unbindService(m_serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        //指定退出时的移动效果,模拟对话框显示
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        // Placing the transition here applies the zoom animation to every close path, including
        // installApk and the service callbacks.
        super.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside a focused view hides the soft keyboard and returns whether it was
        // hidden; otherwise default handling applies.
        if(MaAppUpdateDialogActivity.this.getCurrentFocus() != null){
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
