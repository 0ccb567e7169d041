package com.util;

import android.content.Context;
import android.content.Intent;

import com.MaApplication;
import com.activity.defense.MaMainActivity;

/**
 * Hands pushed alarm messages to the app: a tapped notification opens the main screen, an arriving
 * message is broadcast to the screens that listen.
 */
public class PushUtil {
    public static final String IT_PUSH_JSON = "IT_PUSH_JSON";
    public static final String IT_AID = "IT_AID";

    public static void goToMain(Context context, String strPushJson) {
        Intent intent = new Intent(context, MaMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(IT_PUSH_JSON, strPushJson);
        context.startActivity(intent);
    }

    public static void sendPushData(String strAid, String strAction, String strJson) {
        Intent intent = new Intent(strAction);
        intent.putExtra(IT_AID, strAid);
        intent.putExtra(IT_PUSH_JSON, strJson);
        MaApplication.getContext().sendBroadcast(intent);
    }
}
