/*
 * Robolectric tests drive the Bluetooth Wi‑Fi set-up screen from start to finish against a faked
 * Wi‑Fi scan, location service, Bluetooth adapter and GATT peer. Each test follows the same order.
 * start() launches the screen and feeds it one LE scan hit. connect() gives that device a 180b
 * service with a notifying 2a2c characteristic and picks it. configure() enters the password and
 * presses start. reply() waits until a named request has been written, then sets a framed reply as
 * the characteristic value. The helpers share m_device, m_chara and m_gatt, and tearDown silences
 * the peer before it closes the stub server.
 */
package com.activity.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TestPlatform;
import com.activity.defense.MaMainActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.smartdefense.R;
import com.stub.PlatformServer;
import com.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MaWifiBluetoothConfigEsptouchActivityTest {
    /**
     * Expected first four bytes of every frame; the wrong-header test swaps in a different prefix
     * to check that the reply is dropped.
     */
    private static final byte[] MAGIC = {(byte) 0xA5, 0x5A, (byte) 0xA5, 0x5A};
    private PlatformServer m_server;
    private BluetoothGatt m_gatt;
    /**
     * The only device the scan reports; connect() and the re-pick in the second test both select
     * it, so every GATT client hangs off this one shadow.
     */
    private BluetoothDevice m_device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    /**
     * JUnit makes a new instance for each test, so this characteristic is fresh each time and
     * connect() adds its 2902 descriptor only once per test. reply() answers by overwriting its
     * value.
     */
    private BluetoothGattCharacteristic m_chara = new BluetoothGattCharacteristic(UUID.fromString("00002a2c-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
        shadowOf(m_device).setName("Camera");
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ScanResult> listScan = new ArrayList<ScanResult>();
        // Four results, including an empty SSID and a repeated "Home". The first test picks row 1
        // and gets "Office", which shows the empty entry is not listed.
        for (String strSsid : new String[]{"Home", "", "Office", "Home"}) {
            ScanResult scanResult = new ScanResult();
            scanResult.SSID = strSsid;
            listScan.add(scanResult);
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(listScan);
        // Location and Bluetooth start enabled so the screen asks for nothing; the second test
        // turns Bluetooth off before launching.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // m_gatt is set only by connect().
        if (m_gatt != null) {
            shadowOf(m_gatt).disallowCharacteristicNotification(m_chara); // the device stops answering
        }
        m_server.close();
    }

    /** Opens the screen from the launcher's app-level list; its 3 s scan finds the device. */
    private MaWifiBluetoothConfigEsptouchActivity start() {
        Intent intent = TestPlatform.offered(-1, R.string.config_bluetooth_wifi);
        MaWifiBluetoothConfigEsptouchActivity activity = Robolectric.buildActivity(MaWifiBluetoothConfigEsptouchActivity.class, intent).setup().get();
        // Delivers the scan hit with RSSI -40 and an empty scan record, so the device list holds
        // exactly one row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(m_device, -40, new byte[0]);
        return activity;
    }

    private static boolean askedToEnableBluetooth(MaWifiBluetoothConfigEsptouchActivity activity) {
        // Drains every queued started-activity intent and stops at the first enable request; any
        // intent it reads is consumed for later checks.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks with a null view and uses the position as the row id, which is enough for the
     * dialog's item listener.
     */
    private static void clickRow(Dialog dialog, int s32Position) {
        ((ListView) dialog.findViewById(R.id.listview)).performItemClick(null, s32Position, s32Position);
    }

    /** The device offering service 180b/2a2c is picked from the list and connects. */
    private void connect(MaWifiBluetoothConfigEsptouchActivity activity) {
        BluetoothDevice device = m_device;
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180b-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        m_chara.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(m_chara);
        // Runs when the screen opens its GATT client: service discovery will find the service, and
        // value changes on m_chara are let through to the screen's callback.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(m_chara);
        });
        activity.findViewById(R.id.tv_bluetooth).performClick();
        clickRow(ShadowDialog.getLatestDialog(), 0);
        // Waits until the screen has called connectGatt, so the shadow's client list is filled
        // before index 0 is read.
        TestPlatform.waitFor(() -> ReflectionHelpers.getField(activity, "m_BluetoothGatt") != null);
        m_gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Reports the link as up, which is what moves the screen on from connecting.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Layout is the 4 magic bytes, a 16-bit zero, a 16-bit little-endian body length, then the
     * JSON. For "{}" that is 10 bytes with bytes 6–7 = 02 00.
     */
    private static byte[] frame(byte[] au8Magic, String strJson) {
        byte[] au8Body = strJson.getBytes();
        return ByteBuffer.allocate(8 + au8Body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(au8Magic).putShort((short) 0).putShort((short) au8Body.length).put(au8Body).array();
    }

    private String written() {
        byte[] au8Data = shadowOf(m_gatt).getLatestWrittenBytes();
        // Returns "" when nothing has been written yet, so the contains() poll in reply() stays
        // false instead of failing.
        return au8Data == null ? "" : new String(au8Data);
    }

    /** The device: once the request is written, its reply is the characteristic's value. */
    private void reply(String strRequest, byte[] au8Magic, String strJson) {
        // Answers only after the request has gone out, so a reply is never in place before the
        // screen asks.
        TestPlatform.waitFor(() -> written().contains(strRequest));
        m_chara.setValue(frame(au8Magic, strJson));
    }

    private static void configure(MaWifiBluetoothConfigEsptouchActivity activity, String strPsw) {
        ((EditText) activity.findViewById(R.id.et_psw)).setText(strPsw);
        activity.findViewById(R.id.btn_start_config).performClick();
        // Runs the UI work posted by the click, such as toasts and the loading dialog, before the
        // caller checks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTheWifiSettingsAndWaitsUntilTheDeviceIsOnline() throws InterruptedException {
        MaWifiBluetoothConfigEsptouchActivity activity = start();
        assertFalse(askedToEnableBluetooth(activity));
        activity.findViewById(R.id.tv_ssid).performClick();
        Dialog dialogWifi = ShadowDialog.getLatestDialog();
        // The SSID picker dialog fills the width of the window.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialogWifi.getWindow().getAttributes().width);
        clickRow(dialogWifi, 1);
        assertEquals("Office", ((TextView) activity.findViewById(R.id.tv_ssid)).getText().toString());
        connect(activity);
        configure(activity, "secret");
        Dialog loading = ShadowDialog.getLatestDialog();
        // Pressing start with an SSID and password shows the loading dialog until the device
        // answers.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        reply("setWifiConfigReq", MAGIC, "{\"cmd\":\"setWifiConfigResp\",\"error\":0}");
        // After this status reply the screen is expected to report success with an AlertDialog.
        reply("getNetworkStatusReq", MAGIC, "{\"cmd\":\"getNetworkStatusResp\",\"status\":4}");
        TestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialogDone = (AlertDialog) ShadowDialog.getLatestDialog();
        // built on the UI thread, so the Bluetooth callback thread is not kept looping for it
        assertSame(Looper.getMainLooper(), ReflectionHelpers.<Handler>getField(dialogDone, "mHandler").getLooper());
        Thread.sleep(2500); // a further poll would bring its frame 2 s later
        shadowOf(Looper.getMainLooper()).idle();
        // No later dialog has replaced the success dialog, and the loading dialog is already
        // dismissed.
        assertSame(dialogDone, ShadowDialog.getLatestDialog());
        assertFalse(loading.isShowing());
        // The positive button closes the screen.
        dialogDone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPlatform.waitFor(activity::isFinishing);
    }

    @Test
    public void asksForWhatIsMissingWritesTheFrameAndClosesTheLinkOfAnEarlierPick() throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MaWifiBluetoothConfigEsptouchActivity activity = start();
        // With the adapter off, launching the screen requests that Bluetooth be enabled.
        assertTrue(askedToEnableBluetooth(activity));
        connect(activity);
        // No SSID has been chosen yet, so pressing start only raises the config_wifi_tip toast.
        configure(activity, "secret");
        assertEquals(activity.getString(R.string.config_wifi_tip), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_ssid).performClick();
        clickRow(ShadowDialog.getLatestDialog(), 0);
        // A password of only spaces is rejected with all_psw_hint, and nothing reaches the
        // characteristic.
        configure(activity, "   ");
        assertEquals(activity.getString(R.string.all_psw_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("", written());
        // Surrounding spaces are trimmed: the frame carries "secret".
        configure(activity, " secret ");
        byte[] au8Frame = shadowOf(m_gatt).getLatestWrittenBytes();
        ByteBuffer buf = ByteBuffer.wrap(au8Frame).order(ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals(MAGIC, Arrays.copyOf(au8Frame, 4));
        // The short at offset 6 is the body length, which matches the frame layout built in
        // frame().
        assertEquals(au8Frame.length - 8, buf.getShort(6));
        JSONObject json = JSON.parseObject(new String(au8Frame, 8, au8Frame.length - 8));
        assertEquals("setWifiConfigReq", json.getString("cmd"));
        assertEquals("Home", json.getString("essid"));
        assertEquals("secret", json.getString("password"));
        // Background-thread exceptions are captured instead of ending the run; the old handler is
        // restored before the assert.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ArrayList<Throwable> listCrash = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> listCrash.add(e));
        activity.findViewById(R.id.tv_bluetooth).performClick();
        clickRow(ShadowDialog.getLatestDialog(), 0); // the same device again, without a new scan
        // Picking a device again opens a second GATT client and closes the first one.
        TestPlatform.waitFor(() -> shadowOf(m_device).getBluetoothGatts().size() == 2);
        assertTrue(shadowOf(m_gatt).isClosed());
        shadowOf(m_gatt).disallowCharacteristicNotification(m_chara); // a closed client gets no answers
        Thread.sleep(2500); // the notification set-up for the last write comes 2 s after it
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(new ArrayList<>(), listCrash);
    }

    @Test
    public void aReplyWithAWrongHeaderIsIgnored() throws InterruptedException {
        MaWifiBluetoothConfigEsptouchActivity activity = start();
        activity.findViewById(R.id.tv_ssid).performClick();
        clickRow(ShadowDialog.getLatestDialog(), 0);
        connect(activity);
        configure(activity, "secret");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The header is wrong, though the body claims an online status; the screen must not act on
        // it.
        reply("setWifiConfigReq", new byte[]{(byte) 0xA5, 0, 0, 0}, "{\"cmd\":\"getNetworkStatusResp\",\"status\":4}");
        // The screen's last write is the notification-enable descriptor value, written after the
        // request.
        TestPlatform.waitFor(() -> Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(m_gatt).getLatestWrittenBytes()));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Half a second later nothing newer has been written and the loading dialog is still up,
        // so the bad frame was ignored.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(m_gatt).getLatestWrittenBytes());
        assertTrue(loading.isShowing());
    }
}
