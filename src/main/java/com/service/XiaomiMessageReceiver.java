/*
 * Handles Xiaomi push callbacks by opening the app from tapped notifications, rebroadcasting
 * arrived payloads, and storing the registration token. Arrived content is parsed as JSON only to
 * pull out its aid, and then PushUtil.sendPushData forwards the raw text. onCommandResult and
 * onReceiveRegisterResult run the same token logic. A successful register reported through either
 * path saves the token and, when Xiaomi push is in use, broadcasts ACTION_TOKEN_REFRESH.
 */
package com.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tech.util.LogUtil;
import com.util.AppUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    /**
     * Pass-through messages are ignored; only the notification callbacks act.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        String strContent = miPushMessage.getContent();
        LogUtil.e("小米推送(后台点击):" + strContent);
        PushUtil.goToMain(context, strContent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        String strContent = miPushMessage.getContent();
        LogUtil.e("小米推送:" + strContent);
        if(!TextUtils.isEmpty(strContent)){
            // Stays empty when the JSON has no aid or its aid is null, and the payload is still
            // sent in that case.
            String str_aid = "";
            try {
                JSONObject jsonObject = new JSONObject(strContent);
                if(!jsonObject.isNull("aid")){
                    str_aid = jsonObject.getString("aid");
                }
            } catch (Exception e) {
                // Content that is not valid JSON is dropped without any broadcast.
                e.printStackTrace();
                return;
            }
            //发送广播
            PushUtil.sendPushData(str_aid, "ACTION_ALARM_JSON", strContent);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();

        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String token = null;
        if (arguments != null && arguments.size() > 0) {
            // Only the first command argument is taken as the token. With no arguments it stays
            // null, and null is what gets saved.
            token = arguments.get(0);
        }
        if ("register".equals(command)) {
            // Only result code 0 leads to saving the token and broadcasting.
            if (miPushCommandMessage.getResultCode() == 0L) {
                SharedPreferencesUtil.saveXiaomiPushToken(token);//存token
                if(AppUtil.isUseXiaomiPush()){
                    context.sendBroadcast(new Intent("ACTION_TOKEN_REFRESH"));
                }
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();

        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String token = null;
        if (arguments != null && arguments.size() > 0) {
            token = arguments.get(0);
        }
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                SharedPreferencesUtil.saveXiaomiPushToken(token);//存token
                if(AppUtil.isUseXiaomiPush()){
                    context.sendBroadcast(new Intent("ACTION_TOKEN_REFRESH"));
                }
            }
        }
    }
}
