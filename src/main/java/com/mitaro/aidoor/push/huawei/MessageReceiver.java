package com.mitaro.aidoor.push.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitaro.aidoor.utils.Utils;

import org.json.JSONObject;

/**
 * 推送消息广播: extra "msg" is the call's JSON (touser, channelId, sendtime, validtime, alias),
 * shown as the call notification.
 */
public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Utils.pushNotification(context, new JSONObject(intent.getStringExtra("msg")));
        } catch (Exception e) {
        }
    }
}
