/*
 * Stand-in for vivo's push SDK (com.vivo.push), which no registry serves: only what this app
 * calls. The app's receiver base: it hands a delivered registration id and a clicked notification
 * (see com.vivo.push.PushClient) to its two methods.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(PushClient.EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(PushClient.EXTRA_REG_ID));
        }
        if (intent.hasExtra(PushClient.EXTRA_SKIP_CONTENT)) {
            UPSNotificationMessage message = new UPSNotificationMessage();
            message.setSkipContent(intent.getStringExtra(PushClient.EXTRA_SKIP_CONTENT));
            onNotificationMessageClicked(context, message);
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
