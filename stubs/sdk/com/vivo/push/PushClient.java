/*
 * Stand-in for vivo's push SDK (com.vivo.push), which no registry serves: only what this app
 * calls. There is no vivo push service here: turning push on gives this install a registration id
 * and delivers it to the app's receiver the way the service would, as a broadcast of ACTION_RECEIVE
 * with the extra EXTRA_REG_ID. A clicked notification arrives the same way with EXTRA_SKIP_CONTENT.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushClient {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_REG_ID = "regId";
    public static final String EXTRA_SKIP_CONTENT = "skipContent";

    private static PushClient instance;
    private Context context;
    private String regId;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void initialize() {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public String getRegId() {
        return regId;
    }

    public void turnOnPush(IPushActionListener listener) {
        initialize();
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REG_ID, regId);
        context.sendBroadcast(intent);
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }
}
