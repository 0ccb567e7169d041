/*
 * Tests that broadcasts shaped like those from the Xiaomi and vivo push SDKs reach the receivers
 * declared in the manifest and have the expected effects. push() sends one broadcast and idles the
 * main looper so the receiver runs before any assertion. broadcastActions() reads every broadcast
 * the application has sent, the test's own pushes included. The tests cover three effects. A
 * tapped notification from either SDK starts MaMainActivity with the raw JSON. An arriving Xiaomi
 * message whose JSON parses is rebroadcast as ACTION_ALARM_JSON with its aid. Registration results
 * store tokens in the smartdefense preferences, and a token refresh is broadcast only when the
 * manufacturer is Xiaomi.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.activity.defense.MaMainActivity;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The push services deliver their broadcasts to the receivers in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * Valid JSON carrying an aid; the tests expect it passed on unchanged.
     */
    private static final String ALARM = "{\"aid\":\"A17\",\"msg\":\"Zone 3 alarm\"}";
    private final Application m_app = RuntimeEnvironment.getApplication();

    private void push(Intent intent) {
        m_app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcastActions() {
        List<String> list = new ArrayList<>();
        for (Intent intent : shadowOf(m_app).getBroadcastIntents()) {
            list.add(intent.getAction());
        }
        return list;
    }

    @Test
    public void tappedNotificationOpensTheMainScreenWithTheContent() {
        // Both SDKs' tap broadcasts are held to the same expectations.
        for (Intent tap : new Intent[] {new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_CONTENT, ALARM),
                new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).putExtra(OpenClientPushMessageReceiver.EXTRA_CONTENT, ALARM)}) {
            push(tap);
            // getNextStartedActivity consumes the intent, so each loop pass sees the activity
            // started by its own push.
            Intent intent = shadowOf(m_app).getNextStartedActivity();
            assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ALARM, intent.getStringExtra("IT_PUSH_JSON"));
        }
    }

    @Test
    public void arrivingXiaomiMessageIsBroadcastWithItsAid() {
        // Content that is not JSON comes first, and no ACTION_ALARM_JSON broadcast may result from
        // it.
        push(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).putExtra(PushMessageReceiver.EXTRA_CONTENT, "not json"));
        push(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).putExtra(PushMessageReceiver.EXTRA_CONTENT, ALARM));
        List<Intent> list = shadowOf(m_app).getBroadcastIntents();
        // The receiver's rebroadcast is sent after the push that caused it, so it is the latest
        // recorded broadcast.
        Intent alarm = list.get(list.size() - 1);
        assertEquals("ACTION_ALARM_JSON", alarm.getAction());
        assertEquals("A17", alarm.getStringExtra("IT_AID"));
        assertEquals(ALARM, alarm.getStringExtra("IT_PUSH_JSON"));
        assertEquals(1, broadcastActions().stream().filter("ACTION_ALARM_JSON"::equals).count()); // the bad one is dropped
    }

    @Test
    public void registrationStoresTheTokensAndRefreshesOnXiaomiPhones() {
        // A register command with a non-zero result code: the receiver must store no token.
        Intent failed = new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT).putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, new ArrayList<>(Arrays.asList("bad")))
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 70000001L);
        push(failed);
        // Mode 0 is MODE_PRIVATE; both SDKs' tokens are kept in this one preferences file.
        SharedPreferences prefs = m_app.getSharedPreferences("smartdefense", 0);
        assertEquals(null, prefs.getString("xiaomi_push_token", null));
        // With a zero result code the first argument is stored even on a non-Xiaomi device, but no
        // refresh is broadcast.
        push(new Intent(failed).putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)); // not a Xiaomi phone
        assertEquals("bad", prefs.getString("xiaomi_push_token", null));
        assertTrue(!broadcastActions().contains("ACTION_TOKEN_REFRESH"));
        // Robolectric resets ShadowBuild between tests, so this manufacturer change stays within
        // this test.
        ShadowBuild.setManufacturer("Xiaomi");
        push(new Intent(failed).putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, new ArrayList<>(Arrays.asList("mi-token"))));
        assertEquals("mi-token", prefs.getString("xiaomi_push_token", null));
        assertTrue(broadcastActions().contains("ACTION_TOKEN_REFRESH"));
        // A vivo registration id is stored under its own key.
        push(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, "vivo-id"));
        assertEquals("vivo-id", prefs.getString("vivo_push_token", null));
    }
}
