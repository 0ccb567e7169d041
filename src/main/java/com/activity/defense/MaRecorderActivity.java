/*
 * Lets the user pin a location on a Baidu map, optionally record a ten-second rear-camera clip
 * with microphone audio, and then send a one-key alarm that, when a clip was recorded, is followed
 * by uploading that clip. Location fixes, map taps and POI taps all end in locationMap, which
 * stores the coordinates later sent by sendOneKeyAlarm. Recording runs on three paths that share
 * the native handle m_s64Handle and the volatile m_bIsRecording flag. Camera frames are cropped,
 * rotated and time-stamped in onPreviewFrame, an AudioThread feeds 20 ms PCM packets, and a
 * countdown thread ends the clip. Network replies arrive on m_handler, while countdown ticks, stop
 * requests and upload progress go through m_handlerUi, so widgets are changed on the main thread.
 */
package com.activity.defense;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MaApplication;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ndk.api.RecordCore;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.UpLoadVideoFile;
import com.view.YuvDraw;
import com.view.YuvSurface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 视屏报警界面
 */
public class MaRecorderActivity extends MaBaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback, PermissionInterface{

    /** 停止录制 */
    private final int CMD_STOP = 0x0002;

    /** 开始录制 */
    private final int CMD_RECORD = 0x0003;

    /** 开始上传视屏 */
    private final int CMD_UPLOAD_VIDEO_START = 0x0004;

    /** 上传视屏成功 */
    private final int CMD_UPLOAD_VIDEO_SUCCESS = 0x0005;

    /** 上传视屏失败 */
    private final int CMD_UPLOAD_VIDEO_FAIL = 0x0006;

    /** 更新时间 */
    private final int CMD_UPDATE_TIME = 0x0007;

    /** 视屏当前进度 */
    private final int CMD_UPDATE_RECORD = 0x0008;

    /** 一键报警成功 */
    private final int CMD_ONE_KEY_ALARM = 0x0009;

    /** 分辨率 */
    private int VIDEO_WIDTH = 320;

    /**
     * Together with VIDEO_WIDTH this is the preview size requested in surfaceChanged, so every
     * NV21 frame reaching onPreviewFrame is 320x240, which is 115200 bytes.
     */
    private int VIDEO_HEIGHT = 240;

    /**
     * SAVE_WIDTH by SAVE_HEIGHT, 240x180, is the size of each frame given to the native recorder.
     * onPreviewFrame gets it by cropping a 180-wide, 240-high centre strip and turning it a
     * quarter turn, and startRecord passes the same pair to RMSetFileInfo.
     */
    private int SAVE_WIDTH = 240;

    private int SAVE_HEIGHT = 180;

    // 百度地图
    private MapView m_mapBaiduView;

    private BaiduMap m_baiduMap;

    // 百度定位
    private LocationClient m_locationClient;

    // 百度经纬度反地址编码
    private GeoCoder m_geoCoder;

    /**
     * Latest latitude and longitude stored by locationMap. Both stay 0.0 until a first fix or map
     * tap, and sendOneKeyAlarm sends whatever they hold.
     */
    private double m_dCurrentLa;

    private double m_dCurrentLo;

    private SurfaceHolder m_surfaceHolder;

    private SurfaceView m_surfaceView;

    private Camera m_camera;

    /**
     * Set once surfaceChanged has started the preview, so a later surface change stops the running
     * preview before changing its parameters.
     */
    private boolean m_bIsPreviewRunning;

    // 返回控件
    private View m_viewBack;

    private YuvSurface m_yuvSurface;

    // 按钮
    private Button m_btnLocation;

    private Button m_btnRecord;

    private Button m_btnUpload;

    private Button m_btnRight;

    private TextView m_tvddress;

    private TextView m_tvCoordinate;

    private TextView m_tvUpload;

    private TextView m_tvTime;

    private TextView m_tvExplain;

    private ImageView m_ivStart;

    private ProgressBar m_pbUpload;

    private LinearLayout m_llLocation;

    // 录音
    private int m_s32RecordBufferSize;

    /**
     * True only between startRecord and stopRecord. onPreviewFrame and AudioThread read it on
     * other threads, hence volatile.
     */
    private volatile boolean m_bIsRecording;

    private AudioRecord m_audioRecord;

    private Thread m_threadAudio;

    /**
     * Native recorder handle from RMOpenHandle; stopRecord closes it and sets it back to 0.
     */
    private long m_s64Handle;

    /**
     * Millisecond timestamp taken once in onCreate and reused as the base file name, so the video
     * and the picture of one screen share it.
     */
    private String m_strAlarmId;

    private String m_strPath;

    // 时间
    private volatile int m_s32Second;

    /**
     * The countdown thread currently in charge; comparing it with Thread.currentThread lets an
     * older thread notice it has been replaced or cancelled.
     */
    private volatile Thread m_threadTime;

    // 当前进度
    private int m_s32PerVideo;

    /**
     * Set by startRecord. Once set, a successful alarm reply uploads m_strPath instead of only
     * closing the screen, and audio and video data are queued only while it is true.
     */
    private boolean m_bIsRecord;

    private UpLoadVideoFile m_upLoadVideoFile;

    /**
     * Marks that the pending reverse geocode came from a POI tap, so its result gets the name held
     * in m_strAddress appended. The result handler clears it after use.
     */
    private boolean m_bIsMapPoiClick;

    private String m_strAddress;

    private ImageView m_ivLoading;

    private AnimationDrawable m_loadAnim;

    private PermissionHelper m_permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");

        setContentView(R.layout.activity_ma_recorder);

        setBackButton();

        initMap();

        initView();

        // Built here, possibly before the microphone permission is granted; startRecord checks its
        // state before use.
        createAudioRecord();

        // 当前时间
        m_strAlarmId = "" + System.currentTimeMillis();

        // Only registers the surface callbacks; the camera itself opens in surfaceCreated once the
        // SurfaceView's surface exists.
        initCamera();

        // Alarm dialogs are suppressed while this screen is open. onDestroy turns them back on, as
        // do the paths in m_handlerUi that finish the activity.
        MaApplication.setIsShowAlarmDialog(false);

        // Replies to requests sent through NetManage, including the one-key alarm, are delivered
        // to m_handler.
        NetManage.getSingleton().registerHandler(m_handler);

        m_permissionHelper = new PermissionHelper(this, this);
        // The helper must exist before surfaceCreated runs, because a failed camera open there
        // asks for permissions again through it.
        m_permissionHelper.requestPermissions();
    }

    /**
     * 控件
     */
    private void initView() {
        // 返回控件
        m_viewBack = findViewById(R.id.tv_left_ba);

        m_yuvSurface = (YuvSurface) findViewById(R.id.ys_video);

        m_pbUpload = (ProgressBar) findViewById(R.id.pb_upload);

        m_llLocation = (LinearLayout) findViewById(R.id.ll_location);
        m_tvCoordinate = (TextView) findViewById(R.id.tv_coordinate);
        m_tvddress = (TextView) findViewById(R.id.tv_address);

        m_tvUpload = (TextView)findViewById(R.id.tv_upload);
        m_tvExplain = (TextView)findViewById(R.id.tv_explain);
        m_tvTime= (TextView) findViewById(R.id.tv_time);

        m_surfaceView = (SurfaceView) findViewById(R.id.sf_camera);

        // 开始提交按钮
        m_ivStart = (ImageView)ViewUtil.setViewListener(this, R.id.iv_start, m_onClickListener);

        // 位置按钮
        m_btnLocation = ButtonUtil.setButtonListener(this, R.id.btn_location, m_onClickListener);

        // 确认录制
        m_btnRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);

        // 直接上传
        m_btnUpload = ButtonUtil.setButtonListener(this, R.id.btn_upload, m_onClickListener);

        // 取消录制
        m_btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnRight.setText(R.string.all_cancel);

        m_tvExplain.setText(R.string.recorder_start_recording);
        // The start/stop image reacts only in the camera view; showRecordUI and showLocationUI
        // switch it on and off.
        m_ivStart.setClickable(false);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image source is cleared so only the background animation shows. changeState starts
        // and stops that AnimationDrawable while an alarm request is pending.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
    }

    /**
     * 百度地图
     */
    private void initMap() {
        // 初始化百度地图
        m_mapBaiduView = (MapView) findViewById(R.id.map_baidu);
        m_baiduMap = m_mapBaiduView.getMap();
        // Keeps the map's surface drawn over the camera SurfaceView in the same window.
        m_mapBaiduView.setZOrderMediaOverlay(true);
        m_baiduMap.setMyLocationEnabled(true);

        m_locationClient = new LocationClient(this);
        m_locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Each fix, including one asked for by the location button, moves the marker and
                // updates the coordinate and address text.
                locationMap(location.getLatitude(), location.getLongitude(), location.getAddrStr());
            }
        });
        m_locationClient.start();

        // 百度地图反地址编码
        m_geoCoder = GeoCoder.newInstance();
        m_geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A failed or empty lookup leaves the previous location and text on screen.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }

                if (m_bIsMapPoiClick) {
                    // For a POI tap the reverse-geocoded address is followed by the bracketed POI
                    // name, e.g. an address plus "(Central Park)".
                    locationMap(result.getLocation().latitude, result.getLocation().longitude, result.getAddress() + m_strAddress);
                    m_bIsMapPoiClick = false;
                } else {
                    locationMap(result.getLocation().latitude, result.getLocation().longitude, result.getAddress());
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        });

        // 百度地图事件监听
        m_baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // 获得经纬度，进行反向地址编码
                m_geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                String strPoiName = mapPoi.getName();
                m_strAddress = "(" + strPoiName+ ")";
                m_bIsMapPoiClick = true;
                m_geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapPoi.getPosition()));
            }
        });
    }

    /**
     * 打开摄像机
     */
    private void initCamera() {
        m_surfaceHolder = m_surfaceView.getHolder();
        m_surfaceHolder.addCallback(this);
        m_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 按键事件监听
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 定位
                case R.id.btn_location:
                    if (m_locationClient != null) {
                        m_locationClient.requestLocation();
                    }
                    break;
                // 录制
                case R.id.btn_record:
                    // Only switches the layout to the camera view; recording itself starts from
                    // iv_start.
                    showRecordUI();
                    break;
                // 右边
                case R.id.btn_right:
                    // Leaving the camera view while recording stops the clip at once.
                    // stopRecording also cancels the countdown, so that thread sends no CMD_STOP
                    // and the clip is stopped only once.
                    showLocationUI();

                    if (m_bIsRecording) {
                        stopRecord();

                        m_btnRecord.setText(R.string.recorder_video_recording_success);
                        ToastUtil.showTips(R.string.recorder_video_recording_success);
                        stopRecording();
                    }
                    break;
                // 直接上传
                case R.id.btn_upload:
                    // The controls stay disabled until m_handler gets the OneKeyAlarm reply.
                    // Success then closes the screen or starts an upload.
                    sendOneKeyAlarm();
                    m_btnUpload.setClickable(false);
                    m_ivStart.setClickable(false);
                    m_btnRecord.setClickable(false);
                    m_btnLocation.setClickable(false);
                    break;
                case R.id.iv_start:
                    // The image toggles. While recording, it takes the same CMD_STOP path as the
                    // end of the countdown.
                    if (m_bIsRecording) {
                        m_handlerUi.sendEmptyMessage(CMD_STOP);
                    } else {
                        startRecording();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);

        m_mapBaiduView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        m_mapBaiduView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (m_locationClient != null) {
            m_locationClient.stop();
        }
        m_baiduMap.setMyLocationEnabled(false);
        m_mapBaiduView.onDestroy();
        m_mapBaiduView = null;
        // A running recording is stopped, so its countdown sends no CMD_STOP to this closed screen,
        // and the microphone and the recorder are freed. Queued messages would use them.
        if (m_bIsRecording) {
            stopRecord();
        }
        // Released without a check, since createAudioRecord has always left an AudioRecord in
        // m_audioRecord by now.
        m_audioRecord.release();
        m_handlerUi.removeCallbacksAndMessages(null);
        MaApplication.setIsShowAlarmDialog(true);
        super.onDestroy();
    }

    /**
     * 视屏界面
     */
    private void showRecordUI() {
        // The map is paused and its markers removed while the camera view is shown; showLocationUI
        // resumes the map, but the marker returns only with the next location.
        m_mapBaiduView.onPause();
        m_baiduMap.clear();

        m_ivStart.setClickable(true);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_llLocation.getLayoutParams();
        // Widening the panel and pushing its left margin by one window width slides the map out of
        // view. showLocationUI subtracts the same amounts, so the two calls must alternate. With a
        // 1080 px window, a zero margin goes to 1080 and back to 0.
        params.width = params.width + ViewUtil.getWindowWidth();
        params.leftMargin = params.leftMargin + ViewUtil.getWindowWidth();
        m_llLocation.setLayoutParams(params);

        m_viewBack.setVisibility(View.GONE);
        m_btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * 地图定位
     * @param dCurrentla
     * @param dCurrentlon
     */
    private void locationMap(double dCurrentla, double dCurrentlon, String strAddress) {
        m_dCurrentLa = dCurrentla;
        m_dCurrentLo = dCurrentlon;

        showMap(dCurrentla, dCurrentlon);

        String strCoordinates = getString(R.string.recorder_coordinates);
        // At most six decimals are shown. The stored doubles keep full precision for the alarm
        // request.
        String strLa = round(dCurrentla, 6);
        String strLo = round(dCurrentlon, 6);
        m_tvCoordinate.setText(strCoordinates + strLa + "," + strLo);

        String strAddressHead = getString(R.string.recorder_address);
        m_tvddress.setText(strAddressHead + strAddress);
    }

    /**
     * 经纬度精确值
     *
     * @param value
     * @param newScale
     * @return
     */
    private String round(double value, int newScale) {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(newScale);
        // RoundingMode.UP rounds away from zero at the last kept digit, and trailing zeros are
        // dropped. 31.2345671 becomes 31.234568, -121.1234561 becomes -121.123457, and 30.5 stays
        // 30.5.
        format.setRoundingMode(RoundingMode.UP);
        return format.format(value);
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        // CMD_RECORD is queued, not handled inline. startRecord therefore runs on a later pass of
        // the main message loop, after this method has already set the counter and started the
        // countdown thread.
        m_handlerUi.sendEmptyMessage(CMD_RECORD);

        // Recording is limited to ten seconds. The thread decrements the counter before each UI
        // update, so the screen shows 9 down to 0. When the loop ends, it sends CMD_STOP only if
        // recording is still running. A thread that is no longer m_threadTime stops counting and
        // sends nothing.
        m_s32Second = 10;

        m_threadTime = new Thread(new Runnable() {
            @Override
            public void run() {

                // The post-decrement compares before subtracting, so a start value of 10 gives ten
                // passes and leaves the counter at -1.
                while (m_threadTime == Thread.currentThread() && m_s32Second-- > 0) {
                    m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
                    // One-second ticks put the automatic stop about ten seconds after the start.
                    SystemClock.sleep(1000);
                }

                if (m_bIsRecording && m_threadTime == Thread.currentThread()) {
                    m_handlerUi.sendEmptyMessage(CMD_STOP);
                }
            }
        });
        m_threadTime.start();
    }

    /**
     * 停止录制
     */
    private void stopRecording() {
        // Zeroing the counter and clearing m_threadTime end the countdown thread at its next
        // check, so a manual stop produces no further time updates, even when a new recording
        // starts before that check. That thread does not send a second CMD_STOP.
        m_s32Second = 0;
        m_threadTime = null;
        m_tvTime.setText("");
        m_tvExplain.setText(R.string.recorder_start_recording);
        // Restores the play icon that the CMD_RECORD branch replaced with the stop icon.
        m_ivStart.setImageResource(R.drawable.replay_play);
    }

    /**
     * 准星显示
     *
     * @param dCurrentla
     * @param dCurrentlon
     */
    private void showMap(double dCurrentla, double dCurrentlon) {
        // Earlier overlays are removed first, so only one marker is ever shown.
        m_baiduMap.clear();

        // 创建描点、范围图层
        BitmapDescriptor bitmapLocation = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LatLng llLa = new LatLng(dCurrentla, dCurrentlon);

        // 添加标注（图层）
        MarkerOptions markerOptions = new MarkerOptions().icon(bitmapLocation).position(llLa);
        m_baiduMap.addOverlay(markerOptions);

        // With this single point in the bounds, the update centres the map on the marker before
        // the zoom is set to 18.
        builder.include(llLa);

        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        m_baiduMap.animateMapStatus(statusUpdate);

        statusUpdate = MapStatusUpdateFactory.zoomTo(18f);
        m_baiduMap.setMapStatus(statusUpdate);
    }

    /**
     * 发送一件报警
     */
    private void sendOneKeyAlarm() {
        // Starts the loading animation. m_handler stops it with changeState(2) when the
        // OneKeyAlarm reply arrives, whatever its result.
        changeState(1);

        HashMap hashMap = new HashMap<>();
        hashMap.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        hashMap.put("IdentityId", XmlDevice.setStrValue(AppUtil.getDeviceUuid()));
        hashMap.put("AlarmId", XmlDevice.setStrValue(MaApplication.getAccount()));
        hashMap.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        // 视屏报警事件ID
        hashMap.put("Event", XmlDevice.setStrValue("1915"));
        // The coordinates are sent as Java's default double text, not the six-decimal display
        // form, and as 0.0 if no location was ever set.
        hashMap.put("Latitude", XmlDevice.setStrValue(m_dCurrentLa + ""));
        hashMap.put("Longitude", XmlDevice.setStrValue(m_dCurrentLo + ""));
        hashMap.put("Height", XmlDevice.setS32Value(0));
        // The request is built under the labels Pat and OneKeyAlarm. m_handler picks out the reply
        // by its last label.
        byte[] bytesOneKeyAlarm = XmlDevice.setSimplePara("Pat", "OneKeyAlarm", hashMap);
        NetManage.getSingleton().reqTap(bytesOneKeyAlarm, 3746);
    }

    /**
     * Receives NetManage replies. Only WHAT_TAP replies whose label path ends in OneKeyAlarm are
     * acted on, and every message returns false.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NetManage.WHAT_TAP:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document document = structDocument.getDocument();
                    String[] paths = structDocument.getArrayLabels();
                    // The last label in the reply's path names the request that the reply belongs
                    // to.
                    String strLastPath = paths[paths.length - 1];

                    if ("OneKeyAlarm".equals(strLastPath)) {
                        changeState(2);

                        if (XmlDevice.parseReqIsSuccess(document, paths)) {
                            // With a recorded clip, the reply's upload address, database address
                            // and alarm number configure an UpLoadVideoFile that sends the file at
                            // m_strPath, and completion comes back through m_onUpLoadListener.
                            // Without a clip, the screen closes through CMD_ONE_KEY_ALARM.
                            if (m_bIsRecord) {
                                HashMap<String, String> hashMap = XmlDevice.parseThird(document);
                                String strIp = XmlDevice.getStrValue(hashMap.get("Ip"));
                                int s32Port = XmlDevice.getS32Value(hashMap.get("Port"));
                                String strDbIp = XmlDevice.getStrValue(hashMap.get("DbIp"));
                                int s32DbPort = XmlDevice.getS32Value(hashMap.get("DbPort"));
                                String strAlarmNumber = XmlDevice.getStrValue(hashMap.get("AlarmNumber"));

                                // 开始上传视屏
                                m_upLoadVideoFile = new UpLoadVideoFile();
                                m_upLoadVideoFile.setOnUpLoadListener(m_onUpLoadListener);

                                StructNetInfo structNetInfo = new StructNetInfo();
                                structNetInfo.setDomain(strIp);
                                structNetInfo.setPort(s32Port);
                                m_upLoadVideoFile.setNetInfo(structNetInfo);

                                StructTransAlarmVideo structTransAlarmVideo = new StructTransAlarmVideo();
                                // 账号
                                structTransAlarmVideo.setAccount(MaApplication.getAccount());
                                // 报警流水号
                                structTransAlarmVideo.setAlarmNumber(strAlarmNumber);
                                // 地址
                                structTransAlarmVideo.setDbIp(strDbIp);
                                // 端口
                                structTransAlarmVideo.setDbPort(s32DbPort);
                                m_upLoadVideoFile.SetTransAlarmVideo(structTransAlarmVideo);

                                // 开始上传
                                m_upLoadVideoFile.start(m_strPath);
                            } else {
                                m_handlerUi.sendEmptyMessage(CMD_ONE_KEY_ALARM);
                            }
                        } else {
                            // A failed alarm gives back the controls that sending it disabled.
                            m_btnUpload.setClickable(true);
                            m_btnRecord.setClickable(true);
                            m_btnLocation.setClickable(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Each callback only posts to m_handlerUi, so toasts, progress updates and finish run on the
     * main thread.
     */
    UpLoadVideoFile.OnUpLoadListener m_onUpLoadListener = new UpLoadVideoFile.OnUpLoadListener() {
        @Override
        public void startUpLoad() {
            m_handlerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_START);
        }

        @Override
        public void endUpLoad() {
            m_handlerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_SUCCESS);
        }

        @Override
        public void processUpLoad(int nPos) {
            // The position is kept in a field for the CMD_UPDATE_RECORD handler, which sets it on
            // the progress bar and shows it followed by a percent sign. A later callback can
            // overwrite it before that message is handled.
            m_s32PerVideo = nPos;
            m_handlerUi.sendEmptyMessage(CMD_UPDATE_RECORD);
        }
    };

    /**
     * Created while the activity is constructed, so it runs on the main thread. The countdown
     * thread, the upload callbacks and the click handlers reach the UI through it.
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 停止录制
                case CMD_STOP:
                    // Reached from the end of the countdown and from the iv_start toggle. Both
                    // happen only in the camera view, so this showLocationUI call pairs with the
                    // earlier showRecordUI.
                    stopRecord();
                    showLocationUI();

                    m_btnRecord.setText(R.string.recorder_video_recording_success);
                    ToastUtil.showTips(R.string.recorder_video_recording_success);
                    stopRecording();
                    break;
                // 开始录制
                case CMD_RECORD:
                    startRecord();
                    m_ivStart.setImageResource(R.drawable.replay_stop);
                    break;
                // 开始上传
                case CMD_UPLOAD_VIDEO_START:
                    ToastUtil.showTips(R.string.recorder_start_upload);
                    m_pbUpload.setVisibility(View.VISIBLE);
                    break;
                // 上传成功
                case CMD_UPLOAD_VIDEO_SUCCESS:
                    ToastUtil.showTips(R.string.recorder_video_upload_video_success);

                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                    break;
                // 上传失败
                case CMD_UPLOAD_VIDEO_FAIL:
                    ToastUtil.showTips(R.string.recorder_video_upload_video_fail);

                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                    break;
                // 更新时间
                case CMD_UPDATE_TIME:
                    // Shows the counter as it reads now, which the countdown thread decremented
                    // before sending this message.
                    m_tvTime.setText(m_s32Second + "");
                    m_tvExplain.setText(R.string.recorder_finish);
                    break;
                // 更新进度
                case CMD_UPDATE_RECORD:
                    m_pbUpload.setProgress(m_s32PerVideo);
                    m_tvUpload.setText(m_s32PerVideo + "%");
                    break;
                // 一键报警成功
                case CMD_ONE_KEY_ALARM:
                    ToastUtil.showTips(R.string.recorder_one_key_alarm_success);

                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 停止录制
     */
    protected void stopRecord()
    {
        // Audio capture stops and m_bIsRecording is cleared before the native recorder is stopped
        // and closed. Clearing the flag also ends the audio loop, which is waited for so it queues
        // no PCM to the closed handle, and makes onPreviewFrame skip frames.
        m_audioRecord.stop();

        m_bIsRecording = false;

        try {
            // If the wait is interrupted, the handle below is still stopped and closed.
            m_threadAudio.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 停止录制
        RecordCore.RMStopRun(m_s64Handle);

        // 关闭句柄
        RecordCore.RMCloseHandle(m_s64Handle);

        // Zero marks that no native recorder is open.
        m_s64Handle = 0;
    }

    /**
     * 开始录制
     */
    protected void startRecord()
    {
        m_bIsRecord = true;

        // m_strAlarmId does not change within one screen, so a second clip gets the same path as
        // the first.
        m_strPath = getLocalVideoPath();

        // 创建录像句柄
        m_s64Handle = RecordCore.RMOpenHandle();
        // 设置录像参数
        RecordCore.RMSetFileInfo(m_s64Handle, m_strPath, SAVE_WIDTH, SAVE_HEIGHT);
        // 开始录像
        RecordCore.RMStartRun(m_s64Handle);

        // An AudioRecord built before the microphone was allowed stays uninitialized, so it is built
        // again now.
        if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            m_audioRecord.release();
            createAudioRecord();
        }

        // The native recorder is already running before audio capture starts, so the first PCM
        // packet has an open handle to go to.
        m_audioRecord.startRecording();
        // Set before the audio thread starts, because its loop tests this flag first and would end
        // at once if the flag were still false. Setting it also lets onPreviewFrame process
        // frames.
        m_bIsRecording = true;

        // 开启录音线程
        m_threadAudio = new Thread(new AudioThread());
        m_threadAudio.start();
    }

    /**
     * 音频线程
     */
    class AudioThread implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // 320 bytes of 16-bit mono at 8000 Hz are 160 samples, which is 20 ms of audio per
                // packet.
                int s32PacketSize = 320;

                byte[] arrayBy = new byte[s32PacketSize];

                while (m_bIsRecording)
                {
                    int s32Size = m_audioRecord.read(arrayBy, 0, s32PacketSize);
                    // An AudioRecord that is not properly initialized returns
                    // ERROR_INVALID_OPERATION. The loop then waits 5 ms and retries until
                    // m_bIsRecording is cleared.
                    if (AudioRecord.ERROR_INVALID_OPERATION == s32Size)
                    {
                        Thread.sleep(5);
                        continue;
                    }

                    // Only the bytes actually read are queued, so a short read passes a smaller
                    // size.
                    if (s32Size > 0 && m_bIsRecord)
                    {
                        // 写入录音PCM数据到录像对象里
                        RecordCore.RMEnqueuePcm(m_s64Handle, arrayBy, s32Size);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开音频
     */
    public void createAudioRecord()
    {
        // 获得缓冲区字节大小
        m_s32RecordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // 创建AudioRecord对象
        m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, m_s32RecordBufferSize);
    }

    /**
     * 预览数据
     *
     * @param data   原始数据
     * @param camera 相机对象
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are ignored unless recording. setDisplayOrientation turns only the on-screen
        // preview, so the callback data is still 320x240 landscape and is rotated here.
        if (m_bIsRecording) {
            // 获取现在时间
            Calendar calendar = Calendar.getInstance();
            calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1. The stamp reads month-day
            // hour:minute:second, with each field two digits wide.
            int s32Month = calendar.get(Calendar.MONTH) + 1;
            int s32Day = calendar.get(Calendar.DAY_OF_MONTH);
            int s32Hour = calendar.get(Calendar.HOUR_OF_DAY);
            int s32Minute = calendar.get(Calendar.MINUTE);
            int s32Second = calendar.get(Calendar.SECOND);
            String strTime = String.format("%02d-%02d %02d:%02d:%02d", s32Month, s32Day, s32Hour, s32Minute, s32Second);

            // 存储视屏时的分辨率
            int s32OldYUVWidth  = VIDEO_WIDTH;
            int s32OldYUVHeight = VIDEO_HEIGHT;

            // 裁剪后的分辨率
            int s32CutYUVWidth  = SAVE_HEIGHT;
            // Width and height are swapped because the strip is rotated later: it is 180 wide by
            // 240 high now and 240 wide by 180 high once turned.
            int s32CutYUVHeight = SAVE_WIDTH;

            // 裁剪分辨率的偏移坐标
            int s32CutYUVX = (s32OldYUVWidth - s32CutYUVWidth) / 2;
            // The centring offsets are (320-180)/2 = 70 columns and (240-240)/2 = 0 rows.
            int s32CutYUVY = (s32OldYUVHeight - s32CutYUVHeight) / 2;

            int s32NewYuvU = s32CutYUVWidth * s32CutYUVHeight;
            // In the cropped 180x240 I420 buffer, the U plane starts at 43200 and the V plane at
            // 43200*5/4 = 54000. The source luma is 76800 bytes, and each source chroma plane is
            // 19200 bytes.
            int s32NewYuvV = s32NewYuvU * 5 / 4;
            int s32YUVSize = s32OldYUVWidth * s32OldYUVHeight;
            int s32OldYuvU = s32YUVSize / 4;

            // YUV源数据 NV21 转 I420
            byte[] arrayByYuv = new byte[data.length];
            // NV21 keeps Y followed by interleaved V,U pairs. The loop splits those pairs so that
            // U starts at 76800 and V at 96000.
            System.arraycopy(data, 0, arrayByYuv, 0, s32YUVSize);
            for (int i = 0; i < s32OldYuvU; i++) {
                arrayByYuv[s32YUVSize + s32OldYuvU + i] = data[s32YUVSize + i * 2];// 存V
                arrayByYuv[s32YUVSize + i] = data[s32YUVSize + i * 2 + 1];         // 存U
            }

            // YUV数据
            byte[] arrayByNewYUV = new byte[s32CutYUVWidth * s32CutYUVHeight * 3 / 2];
            // Each cropped pixel (x, y) takes source pixel (x+70, y). A new 115200-byte buffer and
            // two 64800-byte buffers are allocated for every frame.
            for (int x = 0; x < s32CutYUVWidth; x++) {
                for (int y = 0; y < s32CutYUVHeight; y++) {
                    int i = x + s32CutYUVX;
                    int j = y + s32CutYUVY;

                    // Y 数据
                    arrayByNewYUV[y * s32CutYUVWidth + x] = arrayByYuv[i + s32OldYUVWidth * j];

                    // UV 数据
                    if (1 == i % 2 && 1 == j % 2) {
                        // Chroma is copied once per 2x2 block, when the source column and row are
                        // both odd. For x=1, y=1 the source is i=71, j=1, so the U index is 160*0
                        // + 76800 + 35 = 76835 and the target is 43200.
                        int s32Yuvindex = (s32OldYUVWidth >> 1) * (j >> 1) + s32YUVSize + (i >> 1);
                        int u = s32Yuvindex;
                        int v = s32Yuvindex + s32OldYuvU;

                        arrayByNewYUV[s32NewYuvU + (s32CutYUVWidth / 2) * (y / 2) + (x / 2)] = arrayByYuv[u];
                        arrayByNewYUV[s32NewYuvV + (s32CutYUVWidth / 2) * (y / 2) + (x / 2)] = arrayByYuv[v];
                    }
                }
            }

            // 旋转数据
            byte[] arrayByTemp = new byte[s32NewYuvU * 3 / 2];
            int i = 0;
            // Luma is turned a quarter turn clockwise. p moves up one row per y from the bottom,
            // so output row x holds source column x read from row 239 up to row 0, giving a
            // 240-wide, 180-high image.
            for (int x = 0; x < s32CutYUVWidth; x++) {
                for (int p = s32NewYuvU, y = 0; y < s32CutYUVHeight; y++) {
                    p = p - s32CutYUVWidth;
                    arrayByTemp[i++] = arrayByNewYUV[p + x];
                }
            }

            // 旋转数据
            int m = s32NewYuvU, k = s32NewYuvU / 4;
            for (int x = 0; x < s32CutYUVWidth / 2; x++) {
                // p starts at the end of the cropped U plane, 54000, and moves up one 90-byte
                // chroma row per step, in the same way as the luma turn.
                for (int p = s32NewYuvU + k, y = 0; y < s32CutYUVHeight / 2; y++) {
                    p = p - s32CutYUVWidth / 2;
                    arrayByTemp[m] = arrayByNewYUV[p + x];
                    arrayByTemp[m + k] = arrayByNewYUV[p + x + k];
                    m++;
                }
            }

            // 绘制时间
            YuvDraw.yuv420DrawString(arrayByTemp, strTime, 2, 2, 1, s32CutYUVHeight, s32CutYUVWidth);

            // 写入Yuv数据到录像对象里
            if (m_bIsRecord) {
                // The turned frame is 240*180*3/2 = 64800 bytes, which matches the 240x180 size
                // given to RMSetFileInfo.
                RecordCore.RMEnqueueYuv(m_s64Handle, arrayByTemp, arrayByTemp.length);
            }

            // The preview widget shows the same stamped, rotated frame that is recorded.
            m_yuvSurface.refresh(arrayByTemp, s32CutYUVHeight, s32CutYUVWidth);
        }
    }

    /**
     * 拍照回到
     *
     * @param data   原始数据
     * @param camera 相机对象
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // 根据字节数组生成位图对象
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            int s32BitmapWidth = bitmap.getWidth();
            int s32BitmapHeight = bitmap.getHeight();

            // 计算缩放比例
            float dScreenWidth = (float) VIDEO_WIDTH;
            float dScreenHeight = (float) VIDEO_HEIGHT;
            // Width and height are scaled separately, so every picture is forced to 320x240. A
            // 1280x960 picture scales by 0.25 on both axes.
            float fScaleWidth = dScreenWidth / s32BitmapWidth;
            float fScaleHeight = dScreenHeight / s32BitmapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(fScaleWidth, fScaleHeight);
            Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, s32BitmapWidth, s32BitmapHeight, matrix, true);

            // 释放原位图占用的空间
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // 获得图片文件的全路径
            File file = new File(getLocalPicPath());
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            newbm.compress(Bitmap.CompressFormat.JPEG, 100, bos); // 向缓冲区之中压缩位图
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (camera != null) {
            // Taking a picture stops the camera preview, so it is restarted here even when saving
            // failed.
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int s32Format, int s32Width, int s32Height) {
        // There is nothing to configure when surfaceCreated could not open the camera.
        if (m_camera == null) {
            return;
        }

        if (m_bIsPreviewRunning) {
            // The preview is stopped before the preview size and format are changed below.
            m_camera.stopPreview();
        }

        Camera.Parameters parameters = m_camera.getParameters();

        // 获取摄像头支持的ViewSize
        if (null == parameters.get("preview-size-values")) {
            parameters.get("preview-size-value");
        }

        // 设置预览图片格式
        parameters.setPreviewFormat(ImageFormat.NV21);
        // A fixed 320x240 size is requested. The crop offsets and buffer sizes in onPreviewFrame
        // assume exactly this size.
        parameters.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        m_camera.setParameters(parameters);

        // The camera is opened in surfaceCreated on the main thread, so onPreviewFrame runs there
        // too, alongside the handlers.
        m_camera.setPreviewCallback(this);

        // 预览旋转 90 度
        m_camera.setDisplayOrientation(90);

        try {
            m_camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_camera.startPreview();
        m_bIsPreviewRunning = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // 打开后置摄像头
            m_camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            e.printStackTrace();

            // Without a camera, recording is blocked: the record button is disabled and restyled,
            // and permissions are requested again.
            m_btnRecord.setClickable(false);
            m_btnRecord.setBackgroundResource(R.drawable.bg_login_on);
            m_ivStart.setClickable(false);

            m_permissionHelper.requestPermissions();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (m_camera != null) {
            // The preview callback is removed first, so no frame reaches onPreviewFrame while the
            // camera is being stopped and released.
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_bIsPreviewRunning = false;
            m_camera.release();
            m_camera = null;
        }
    }

    public String getLocalVideoPath() {
        String strSdCard = FileUtil.getUpLoadPath() + "/";
        File file = new File(strSdCard);

        // The upload directory is created on demand, and the file name is m_strAlarmId with a .264
        // extension.
        if (!file.exists()){
            file.mkdirs();
        }

        return strSdCard + m_strAlarmId + ".264";
    }

    public String getLocalPicPath() {
        String strSdCard = FileUtil.getUpLoadPath() + "/";
        File file = new File(strSdCard);

        if (!file.exists()){
            file.mkdirs();
        }

        // Same directory and base name as the video, with a .jpg extension.
        return strSdCard + m_strAlarmId + ".jpg";
    }

    /**
     * 地图视屏界面
     */
    private void showLocationUI() {
        // Reverses showRecordUI: the map resumes and the panel moves back by one window width. It
        // is called when the cancel button leaves the camera view or when a clip ends.
        m_mapBaiduView.onResume();

        m_ivStart.setClickable(false);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_llLocation.getLayoutParams();
        params.width = params.width - ViewUtil.getWindowWidth();
        params.leftMargin = params.leftMargin - ViewUtil.getWindowWidth();
        m_llLocation.setLayoutParams(params);

        m_viewBack.setVisibility(View.VISIBLE);
        m_btnRight.setVisibility(View.GONE);
    }

    /**
     * 改变界面状态
     * @param nState
     */
    private void changeState(int nState) {
        // State 1 shows the loading image and starts its animation; state 2 stops the animation
        // and hides the image. Any other value does nothing.
        switch (nState) {
            case 1 :
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2 :
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            default :
                break;
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // 设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
        return 10000;
    }

    /**
     * The camera and microphone are needed for recording, storage for the files in the upload
     * directory, and fine location for the map fix.
     */
    @Override
    public String[] getPermissions() {
        // 设置该界面所需的全部权限
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }

    @Override
    public void requestPermissionsSuccess() {
        // 权限请求用户已经全部允许
    }

    @Override
    public void requestPermissionsFail() {
        // 权限请求不被用户允许。可以提示并退出或者提示权限的用途并重新发起权限申请。
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 将请求结果交给 PermissionHelper 处理
        if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            // A true result means PermissionHelper handled this request; any other result is
            // passed to the base activity.
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
