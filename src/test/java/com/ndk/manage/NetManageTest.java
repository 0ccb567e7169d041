/*
 * Checks how NetManage's request methods deliver their replies. The stub server answers command
 * 7125 with Ack 0 and the device id it received. Two handlers are registered, but only the last
 * one registered receives messages. Four requests go out: device JSON, the newer device JSON call,
 * server JSON and a tap XML query. None is delivered during its send call; all four arrive later,
 * in order, each with its own what code.
 */
package com.ndk.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.TestPlatform;
import com.stub.PlatformServer;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetManageTest {
    private PlatformServer m_server;

    @Before
    public void setUp() {
        m_server = TestPlatform.start();
    }

    @After
    public void tearDown() {
        m_server.close();
    }

    private static Handler recorder(List<Message> list) {
        // The handler copies each message because the main Looper recycles a Message once dispatch
        // returns.
        return new Handler(Looper.getMainLooper(), msg -> {
            list.add(Message.obtain(msg));
            return true;
        });
    }

    @Test
    public void repliesArePostedToTheLastRegisteredHandlerWithTheirWhat() {
        List<Message> first = new ArrayList<>();
        List<Message> last = new ArrayList<>();
        m_server.onJson(7125, (devId, req) -> {
            com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
            reply.addProperty("Ack", 0);
            reply.addProperty("Id", devId);
            return reply;
        });
        NetManage net = NetManage.getSingleton();
        net.registerHandler(recorder(first));
        net.registerHandler(recorder(last));
        net.setDeviceId("1000000001");
        byte[] json = "{\"Cmd\":7125}".getBytes(StandardCharsets.UTF_8);
        net.reqDeviceJson(json);
        net.reqDeviceJsonNew(json);
        // No device id goes with a server request, so its reply carries Id "-".
        net.reqServerJson(json, 60958);
        HashMap<String, String> map = new HashMap<>();
        map.put("Account", XmlDevice.setStrValue("admin"));
        net.reqTap(XmlDevice.setSimplePara("Pat", "GetDevList", map), 0);
        // Checked straight away, before any waiting, to show that delivery is asynchronous.
        assertTrue("nothing is delivered inside the send call", last.isEmpty());

        TestPlatform.waitFor(() -> last.size() == 4);
        assertTrue(first.isEmpty());
        // Both plain device and server JSON replies use 0xa10a; the newer device call uses 0xa20a
        // and the tap query 0x1234.
        assertEquals(0xa10a, last.get(0).what);
        assertTrue(((String) last.get(0).obj).contains("\"Id\":\"1000000001\""));
        assertEquals(0xa20a, last.get(1).what);
        assertEquals(0xa10a, last.get(2).what);
        assertTrue(((String) last.get(2).obj).contains("\"Id\":\"-\""));
        assertEquals(0x1234, last.get(3).what);
        StructDocument doc = (StructDocument) last.get(3).obj;
        // The parsed reply document's last label is the requested name, GetDevList.
        assertEquals("GetDevList", doc.getArrayLabels()[doc.getArrayLabels().length - 1]);
    }
}
