package com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.stub.PlatformServer;
import com.util.SharedPreferencesUtil;

import java.util.function.BooleanSupplier;

/** Test helper: the stand-in platform in-process, and waiting for replies on the main looper. */
public class TestPlatform {

    public static PlatformServer start() {
        PlatformServer server = new PlatformServer(0, "stubs/platform-seed.json");
        server.start();
        SharedPreferencesUtil.savePlatform("localhost", server.getPort());
        return server;
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
