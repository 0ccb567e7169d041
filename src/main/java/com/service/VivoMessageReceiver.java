/*
 * Handles vivo push callbacks: the content of a tapped notification is passed to
 * PushUtil.goToMain, and a new registration id is stored as the vivo push token.
 */
package com.service;

import android.content.Context;

import com.tech.util.LogUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
       String strContent = message.getContent();
        LogUtil.d("Vivo click:" + strContent);
        PushUtil.goToMain(context, strContent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        SharedPreferencesUtil.saveVivoPushToken(regId);
    }
}
