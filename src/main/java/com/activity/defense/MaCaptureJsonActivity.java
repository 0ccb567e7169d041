/*
 * Scans a QR code with the camera and turns its text into one of three outcomes, chosen by the
 * ACTIVITY_CLASS extra: an add-device request sent to the server, a peripheral id returned to the
 * caller, or a share account stored on MaApplication. Camera permission is requested in onCreate.
 * Once it is granted, init and the surface callbacks open the camera and create the decoding
 * handler, and onPause tears that handler down again. For devices, handleDecode fills the device
 * id and type fields, and a confirmation or password dialog leads to reqAddNewDev. The server
 * reply and the 20 second timeout both arrive on m_netHandler, which finishes on success and
 * restarts decoding otherwise.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MaApplication;
import com.google.zxing.Result;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityJsonHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Json 编码对应的扫描界面
 */
public class MaCaptureJsonActivity extends MaBaseActivity implements SurfaceHolder.Callback, PermissionInterface {
    /**
     * Intent extra key whose int value selects how handleDecode treats a scan. It is 0 when
     * absent, which, like ACTIVITY_ADD_QR, has no case of its own and falls to the error branch.
     */
    public static final String ACTIVITY_CLASS = "ACTIVITY_CLASS";
    public static final int ACTIVITY_ADD_DEVICE = 1;
    public static final int ACTIVITY_ADD_PERIPHERAL_DEVICE = 2;
    public static final int ACTIVITY_ADD_SHARE_DEVICE = 3;
    public static final int ACTIVITY_ADD_QR = 4;
    /**
     * Left and right channel volume passed to MediaPlayer.setVolume, on its 0.0 to 1.0 scale.
     */
    private final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds, used on every decode.
     */
    public static final long VIBRATE_DURATION = 200L;
    
    public static final int ADDITIONAL_FEATURES_TYPE_NULL = 0;  // 没有特性
    public static final int ADDITIONAL_FEATURES_TYPE_IPC_ACOUSTIC = 1;  // 超声波配网的设备
    public static final int ADDITIONAL_FEATURES_TYPE_ESPTOUCH = 2;  // esptouch配网的设备
    
    private SurfaceView m_surfaceView;
    private ViewfinderView m_viewfinderView;
    private RelativeLayout m_layoutCamera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; decides whether init and onResume
     * open the camera now or register for the surface callback and wait.
     */
    private boolean m_bIsHasSurface;
    private boolean m_bIsPlayBeep;
    private boolean m_bIsVibrate;
    /**
     * Becomes true only in init, after camera permission is granted; onPause closes the camera
     * driver only when it is set.
     */
    private boolean m_bIsOk;
    /**
     * Device id taken from the scanned code; reqAddNewDev may prefix it with "THO" and sends it as
     * id, password and alias.
     */
    private String m_strDevId;
    /**
     * Set when a JSON code carries Port "18034"; makes reqAddNewDev prefix the device id.
     */
    private boolean m_bIsAutoStorage;
    /**
     * Decoding handler created by initCamera and dropped in onPause, so it is null whenever the
     * camera has been closed.
     */
    private CaptureActivityJsonHandler m_handler;
    private int m_s32ActivityType;
    private Dialog m_sureDialog;
    private InactivityTimer m_inactivityTimer;
    private MediaPlayer m_mediaPlayer;
    private PowerManager.WakeLock m_wakeLock;
    private PermissionHelper m_permissionHelper;
    private LoadingDialog m_dialogWait;
    /**
     * Together with m_timeoutTask, holds the pending 20 second timeout of an add request;
     * stopTimeTask cancels and clears both.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    private String m_userId, m_strDidUserPwd;
    /**
     * True only when the scanned JSON has a parsable "T"; it gates the DevType and P2pUserPwd
     * request parameters.
     */
    private boolean m_bIsHaveDevType;
    /**
     * The scanned "T" value shifted left by 24 bits.
     */
    private long m_s64DevType;
    private int m_s32AdditionalFeaturesType;//附加功能标志
    private int m_s32UserType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        // Caller's user id, read only by reqAdddata as Id and Account.
        m_userId = getIntent().getStringExtra("IT_USER_INFO");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Screen-bright wake lock, acquired in onResume and released in onPause.
        m_wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getClass().getSimpleName()
        );

        setContentView(R.layout.activity_ma_capture);

        setTitle(R.string.title_add_device);

        // Registers the handler that receives the server reply to reqAddNewDev; onResume registers
        // it again.
        NetManage.getSingleton().registerHandler(m_netHandler);

        m_layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);

        ViewUtil.setViewListener(this, R.id.ib_left, m_onClickListener);

        // CameraManager must be initialised before initCamera calls CameraManager.get().
        CameraManager.init(getApplication());
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        m_inactivityTimer = new InactivityTimer(this);

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setCanceledOnTouchOutside(false);
        // Cancelling the wait dialog, whether by reply, timeout, back key or onDestroy, is what
        // stops the pending timeout timer.
        m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                stopTimeTask();
            }
        });

        // Read once here; reqAddNewDev maps user type 8 to ReqType 3 and type 9 to ReqType 2.
        m_s32UserType = SharedPreferencesUtil.getUserType();

        m_s32ActivityType = getIntent().getIntExtra(ACTIVITY_CLASS, 0);
        // Only device adding offers the extra title button, which opens MaAddDeviceActivity for
        // manual entry.
        if (m_s32ActivityType == ACTIVITY_ADD_DEVICE) {
            Button btn = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.all_manual);
        }

        // init, which sets the beep, vibration and m_bIsOk, runs only from
        // requestPermissionsSuccess.
        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }
    /**
     * Builds a JSON add-device request with Cmd 8500 and sends it through reqServerJson. The
     * caller's user id fills Id and Account, the scanned device id fills UserId, Pwd and Name, and
     * DevType comes from m_s64DevType. Every other field is 0 or an empty string. Any exception is
     * only printed, so the caller gets no signal of failure.
     */
    public void reqAdddata() {
    	try{
			JSONObject object = new JSONObject();
			object.put("Cmd", 8500);
			object.put("Id", m_userId);
			object.put("User", 0);
			object.put("Def", "JSON_SERVER_ADD_DEV");
			object.put("Account", m_userId);
			object.put("DevOptType", 0);
			object.put("BusinessType", 0);
			object.put("AreaId", 0);
			object.put("CtrlType", 0);
			object.put("UserType", 0);
			object.put("UserId", m_strDevId);
			object.put("Pwd", m_strDevId);
			object.put("Name", m_strDevId);
			object.put("CreateTime", "");
			object.put("EndDate", "");
			object.put("Email", "");
			object.put("LinkName1", "");
			object.put("LinkName2", "");
			object.put("LinkPhone1", "");
			object.put("LinkPhone2", "");
			object.put("LinkMobile1", "");
			object.put("LinkMobile2", "");
			object.put("LinkAddress1", "");
			object.put("LinkAddress2", "");
			object.put("Remark", "");
			object.put("DevAddress", "");
			object.put("P2pId", "");
			object.put("Longitude", "");
			object.put("Latitude", "");
			object.put("DevType",m_s64DevType);
			object.put("OwnerId", "");
			// The bytes use the platform default charset.
			byte[] dataByte = object.toString().getBytes();
			NetManage.getSingleton().reqServerJson(dataByte,60958);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Sends the AddNewDev request built by XmlDevice over reqTap and arms a 20 second timeout.
     * Both the reply and the timeout arrive in m_netHandler, which cancels the wait dialog shown
     * here.
     */
    private void reqAddNewDev() {
        m_dialogWait.show();

        HashMap<String, String> hashMapPara = new HashMap<String, String>();
        hashMapPara.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hashMapPara.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));
        // Any other user type sends no ReqType at all.
        if (m_s32UserType == 8) {
            hashMapPara.put("ReqType", XmlDevice.setS32Value(3));
        } else if (m_s32UserType == 9) {
            hashMapPara.put("ReqType", XmlDevice.setS32Value(2));
        }

        // Changes the field itself, so the id shown in the confirm dialog lacked the prefix. For
        // example, Id "12345" with Port "18034" is sent as "THO12345". The next scan resets both
        // the flag and the id.
        if(m_bIsAutoStorage){
            m_strDevId = "THO" + m_strDevId;
        }

        // The same id serves as device id, password and alias.
        hashMapPara.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hashMapPara.put("Psw", XmlDevice.setStrValue(m_strDevId));
        hashMapPara.put("Alias", XmlDevice.setStrValue(m_strDevId));
        
        // DevType is sent only for JSON codes with a valid "T". The password from
        // showInputPidUserPwd is added only when checkIsEnZhi accepts that type, and it may be an
        // empty string.
        if (m_bIsHaveDevType){
        	hashMapPara.put("DevType", XmlDevice.setS64Value(m_s64DevType));
        	if ( DeviceUtil.checkIsEnZhi(m_s64DevType) )
        		hashMapPara.put("P2pUserPwd", XmlDevice.setStrValue(m_strDidUserPwd));
        }
        
        hashMapPara.put("IdentityId", XmlDevice.setStrValue(AppUtil.getDeviceUuid()));

        byte[] dataByte = XmlDevice.setSimplePara("Pat","AddNewDev",hashMapPara,R.array.AddNewDev) ;
        NetManage.getSingleton().reqTap(dataByte, 242);

        // A new Timer per request; if no reply arrives within 20000 ms, TimeoutTask posts 12287 to
        // m_netHandler.
        m_timer = new Timer();
        m_timeoutTask = new TimeoutTask();
        m_timer.schedule(m_timeoutTask, 20000L);
    }
    
    /**
     * Created on the main thread along with the activity, so messages posted from the Timer thread
     * are also handled there, where the dialogs and toasts are touched.
     */
    private Handler m_netHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    String[] arrayLabels;
                    switch (msg.what) {
                        case NetManage.WHAT_TAP: {

                            StructDocument structDocument = (StructDocument) msg.obj;
                            Document document = structDocument.getDocument();
                            arrayLabels = structDocument.getArrayLabels();

                            HashMap<String, String> hashMap;
                            String strErr;
                            // Only replies whose last label is AddNewDev are handled; other
                            // WHAT_TAP replies pass through untouched.
                            if ("AddNewDev".equals(arrayLabels[arrayLabels.length - 1])) {
                                hashMap = XmlDevice.parseThird(document);
                                strErr = XmlDevice.getStrValue(hashMap.get("Err"));
                                // "00" means the device was added.
                                if ("00".equals(strErr)) {
                                    // cancel, rather than dismiss, runs the cancel listener set in
                                    // onCreate, which stops the timeout timer.
                                    m_dialogWait.cancel();

                                    // Marks the area device list for update and records the added
                                    // device's type and feature flag on MaApplication before
                                    // closing.
                                    MaApplication.setIsUpdateAreaDevList(true);
                                    MaApplication.setAddDevType(m_s64DevType);
                                    MaApplication.setAddDevFeaturesType(m_s32AdditionalFeaturesType);

                                    finish();
                                } else {
                                    m_dialogWait.cancel();

                                    // Null while paused; the camera and decoding start again at resume.
                                    if (m_handler != null) m_handler.restartPreviewAndDecode();

                                    // Shows the text DeviceUtil gives for the returned error code.
                                    ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
                                }
                            }
                            break;
                        }

                        // Posted by TimeoutTask when no reply came within 20 seconds; the cancel
                        // below also stops the timer.
                        case 12287: {
                            m_dialogWait.cancel();

                            ToastUtil.showTips(R.string.all_network_timeout);

                            if (m_handler != null) m_handler.restartPreviewAndDecode();

                            break;
                        }
                    }

                    // Returning false lets the Handler's own handleMessage run too, which for a
                    // plain Handler does nothing.
                    return false;
                }
            }
    );

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_netHandler);

        // Paired with the release in onPause; the isHeld checks keep acquire and release balanced
        // across repeated resumes.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }

        // Without a surface, opening the camera waits for surfaceCreated.
        if (!m_bIsHasSurface) {
            SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Runs once camera permission is granted. It opens the camera at once if the surface already
     * exists and otherwise leaves that to surfaceCreated, so either arrival order ends with the
     * camera open.
     */
    private void init() {
        SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
        if (m_bIsHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        m_bIsPlayBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off for this screen, while vibration stays
        // on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_bIsPlayBeep = false;
        }
        initBeepSound();
        m_bIsVibrate = true;

        // From here on, onPause closes the camera driver.
        m_bIsOk = true;
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public void requestPermissionsSuccess() {
        init();
    }

    /**
     * A refusal does nothing: no message, no finish, and init never runs.
     */
    @Override
    public void requestPermissionsFail() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper consumes the results it handled; all others go to the base class.
        if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The decoding handler is stopped before the camera driver is closed below. Nulling it
        // lets initCamera build a new one later and makes the network callbacks skip their restart
        // while paused.
        if (m_handler != null) {
            m_handler.quitSynchronously();
            m_handler = null;
        }
        if (m_bIsOk) {
            CameraManager.get().closeDriver();
        }
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Also releases the beep player and cancels the wait dialog, whose cancel listener stops a
        // pending timeout timer.
        m_inactivityTimer.shutdown();
        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
        }
        if (m_dialogWait.isShowing()) {
            m_dialogWait.cancel();
        }
        super.onDestroy();
    }

    /**
     * Works from the decoded text only; the bitmap is not read. After the beep and vibration, it
     * branches on m_s32ActivityType. Each path ends in a dialog leading to reqAddNewDev, a result
     * returned to the caller, or finish.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        String resultString = result.getText();
        LogUtil.d("resultString = " + resultString);

        switch (m_s32ActivityType) {
            case ACTIVITY_ADD_DEVICE: {
                // A declined earlier code leaves neither its storage prefix nor its device type.
                m_bIsAutoStorage = false;
                m_bIsHaveDevType = false;
                // All-digit text, for example "123456789", is the device id itself.
                if (resultString.matches("[0-9]+")) {
                    m_strDevId = resultString;
                    showSureDialog();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);

                        // First format: JSON with "D" as the id, plus an optional "A" feature flag
                        // and "T" type. A missing "D", or text that is not JSON, throws to the
                        // fallback formats below.
                        m_strDevId = jsonObject.getString("D");
                        try {
                            // A missing or non-numeric "A" falls back to
                            // ADDITIONAL_FEATURES_TYPE_NULL.
                            m_s32AdditionalFeaturesType = Integer.parseInt(jsonObject.getString("A"));
                        } catch (Exception e) {
                            m_s32AdditionalFeaturesType = ADDITIONAL_FEATURES_TYPE_NULL;
                            e.printStackTrace();
                        }

                        try{
                        	// For example, "T":"3" gives 3 << 24 = 50331648. A missing or
                        	// non-numeric "T" leaves the type unset.
                        	m_s64DevType = Long.parseLong(jsonObject.getString("T"))<<24;
                        	m_bIsHaveDevType = true;
                        } catch (Exception e) {
                        	m_bIsHaveDevType = false;
                            e.printStackTrace();
                        }
                        
                        // checkIsEnZhi types ask for a P2P password first, and that dialog calls
                        // reqAddNewDev itself.
                        if (m_bIsHaveDevType&&DeviceUtil.checkIsEnZhi(m_s64DevType)){
                        	showInputPidUserPwd();
                        } else showSureDialog();
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Second format: JSON with "Id"; Port "18034" marks the id for the "THO"
                        // prefix.
                        try {
                            JSONObject jsonObject = new JSONObject(resultString);
                            m_strDevId = jsonObject.getString("Id");
                            try {  // 有的存储服务器没有"Port"字段
                                if ("18034".equals(jsonObject.getString("Port"))) {
                                    m_bIsAutoStorage = true;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            showSureDialog();
                        } catch (Exception e1) {
                            try {
                                // Third format: JSON with "DevID".
                                JSONObject jsonObject = new JSONObject(resultString);
                                m_strDevId = jsonObject.getString("DevID");
                                showSureDialog();
                            } catch (Exception e2) {
                                // 三段式编码，中间一段为设备ID
                                String[] split = resultString.split("-");
                                // For example, "A-12345-B" yields "12345"; text with any other
                                // number of dash-separated parts is rejected and the activity
                                // closes.
                                if (split.length == 3) {
                                    m_strDevId = split[1];
                                    showSureDialog();
                                } else {
                                    ToastUtil.showTips(R.string.add_device_code_error);

                                    finish();
                                }
                            }
                        }
                    }
                }

                break;
            }

            // Returns the peripheral id to the caller as IT_WL_ID, taken from a JSON "WlId" or
            // from plain text exactly 9 characters long. Anything else closes with an error toast
            // and no result set.
            case ACTIVITY_ADD_PERIPHERAL_DEVICE: {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);

                    String strDevId = jsonObject.getString("WlId");

                    Intent intent = new Intent();
                    intent.putExtra("IT_WL_ID", strDevId);
                    this.setResult(RESULT_OK, intent);

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(resultString) && resultString.length() == 9) {
                        Intent intent = new Intent();
                        intent.putExtra("IT_WL_ID", resultString);
                        this.setResult(RESULT_OK, intent);

                        finish();
                    } else {
                        ToastUtil.showTips(R.string.add_device_code_error);

                        finish();
                    }
                }

                break;
            }

            case ACTIVITY_ADD_SHARE_DEVICE: {
                if (!TextUtils.isEmpty(resultString)) {
                    // For example, "account: u100" splits into "" and " u100", and "u100" is
                    // stored. Text without the marker is stored whole. With several non-blank
                    // pieces, each is stored in turn, so the last one remains.
                    String[] resultsStrings = resultString.split("account:");
                    for (String result0 : resultsStrings) {
                        result0 = result0.trim();

                        if (!TextUtils.isEmpty(result0)) {
                            MaApplication.setIsUpdateShareAccount(true);
                            MaApplication.setShareAccount(result0);

                            this.finish();
                        }
                    }
                } else {
                    ToastUtil.showTips(R.string.add_device_code_error);

                    this.finish();
                }

                break;
            }

            // ACTIVITY_ADD_QR and an absent extra land here.
            default: {//其他类型的二维码直接提示出错
                ToastUtil.showTips(R.string.add_device_code_error);
                finish();
            }
        }
    }

    /**
     * Opens the camera into m_layoutCamera; on success it makes both views transparent and creates
     * the decoding handler. Any failure returns before the handler exists, so nothing decodes.
     * Only a RuntimeException paints both views black.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder,m_layoutCamera);

            m_surfaceView.setBackgroundResource(R.color.transparent);
            m_viewfinderView.setBackgroundResource(R.color.transparent);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();

            m_surfaceView.setBackgroundResource(R.color.black);
            m_viewfinderView.setBackgroundResource(R.color.black);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // An existing handler is kept, so a second call, such as surfaceCreated followed by init,
        // does not start another one.
        if (m_handler == null) {
            m_handler = new CaptureActivityJsonHandler(this, null, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation after a destroy; it does not check m_bIsOk.
        if (!m_bIsHasSurface) {
            m_bIsHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Lets the next onResume or init register for a new surface.
        m_bIsHasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public ViewfinderView getViewfinderView() {
        return m_viewfinderView;
    }

    /**
     * Returns null while the camera is closed.
     */
    public Handler getHandler() {
        return m_handler;
    }

    public void drawViewfinder() {
        if (m_viewfinderView != null) {
            m_viewfinderView.drawViewfinder();
        }
    }

    private void initBeepSound() {
        if (m_bIsPlayBeep && m_mediaPlayer == null) {
            // Makes the volume keys adjust the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(m_onCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                m_mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player makes playBeepSoundAndVibrate skip the sound.
                e.printStackTrace();
                m_mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (m_bIsPlayBeep && m_mediaPlayer != null) {
            m_mediaPlayer.start();
        }
        if (m_bIsVibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener m_onCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };
    
    /**
     * Asks for the P2P password of a checkIsEnZhi device before sending the add request.
     */
    private void showInputPidUserPwd(){
    	final EditText editText = new EditText(this);
		editText.setHint(R.string.add_device_p2p_pwd);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
		inputDialog.setTitle(R.string.add_device_input_p2p_pwd).setView(editText);
		// A null listener here and a real one set after show keep the dialog open on invalid
		// input, since AlertDialog's own button handling would close it.
		inputDialog.setPositiveButton(R.string.all_sure, null);
		inputDialog.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Cancel resumes scanning for another code.
				m_handler.restartPreviewAndDecode();
			}
		}).create();
		final AlertDialog dialog = inputDialog.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// getButton returns the button only once the dialog has been shown.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strDidUserPwd = editText.getText().toString().trim();
				// Empty input passes; otherwise only ASCII letters and digits are allowed. For
				// example, "abc123" is sent, while "abc 123" shows a format error and the dialog
				// stays open.
				if (!TextUtils.isEmpty(m_strDidUserPwd) && !Pattern.matches("^[A-Za-z0-9]+$", m_strDidUserPwd)) {
					ToastUtil.showTips(R.string.all_set_format_err);
					 
				} else {
					dialog.cancel();
					reqAddNewDev();
				}
			}
		});
    }
    
    /**
     * Shows the scanned id for confirmation; its two buttons go to m_onClickListener, where
     * positive sends reqAddNewDev and negative resumes scanning.
     */
    private void showSureDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_scan_result_device, null);

        TextView tvDeviceId = (TextView) view.findViewById(R.id.tv_deviceId);

        ButtonUtil.setButtonListener(view, R.id.btn_positive, m_onClickListener);
        ButtonUtil.setButtonListener(view, R.id.btn_negative, m_onClickListener);

        tvDeviceId.setText(m_strDevId);

        m_sureDialog = new Dialog(this, R.style.BaseDialogStyle);
        m_sureDialog.setCanceledOnTouchOutside(false);
        m_sureDialog.setContentView(view);
        m_sureDialog.show();

        WindowManager.LayoutParams lp = m_sureDialog.getWindow().getAttributes();
        // Fixed width of 250 dp, height fitted to the content, centred on screen.
        lp.width = ViewUtil.dp2px(250);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        m_sureDialog.getWindow().setAttributes(lp);
    }

    /**
     * Shared by the title bar buttons and the confirm dialog's buttons.
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_left: {
                    // Leaves with RESULT_CANCELED, so a caller waiting for IT_WL_ID gets no id.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }

                case R.id.btn_positive: {
                    m_sureDialog.cancel();
                    reqAddNewDev();
                    break;
                }

                case R.id.btn_negative: {
                    // Decoding resumes before the dialog closes.
                    m_handler.restartPreviewAndDecode();
                    m_sureDialog.cancel();
                    break;
                }

                case R.id.btn_right: {
                    // This scanner stays in the back stack beneath the manual entry screen.
                    Intent intent = new Intent(MaCaptureJsonActivity.this, MaAddDeviceActivity.class);
                    startActivity(intent);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    /**
     * Nulls both after cancelling, so a second call does nothing.
     */
    private void stopTimeTask(){
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Runs once on the Timer's own thread and only posts 12287, leaving all UI work to
     * m_netHandler.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            m_netHandler.sendEmptyMessage(12287);
        }
    }
}
