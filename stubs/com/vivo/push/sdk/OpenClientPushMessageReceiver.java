// Stand-in for vivo's push SDK receiver (the push service can't be had): hands the registration id or the tapped notification in the intent to the callbacks.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String strRegId = intent.getStringExtra(EXTRA_REG_ID);
        if (strRegId != null) {
            onReceiveRegId(context, strRegId);
        } else {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String strRegId);
}
