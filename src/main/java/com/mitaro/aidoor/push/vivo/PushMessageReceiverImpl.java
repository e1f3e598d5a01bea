/*
 * Handles events from the push SDK. Tapping a notification whose skip content is JSON with
 * "touser" and "channelId" stops the ring and opens GotoActivity with those values plus "sendtime"
 * and "validtime". A new registration id is passed to PushService.onSuccess.
 */
package com.mitaro.aidoor.push.vivo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mitaro.aidoor.push.GotoActivity;
import com.mitaro.aidoor.push.calback.PushService;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONObject;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = PushMessageReceiverImpl.class.getSimpleName();
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage vivoNotificationMessage){
		String dataString=vivoNotificationMessage.getSkipContent();
		JSONObject jsonObj = null;
		try {
			// Null or non-JSON content throws here. A missing "sendtime" or "validtime" throws
			// after the ring has already stopped. Either way the catch ignores it and nothing
			// opens.
			jsonObj = new JSONObject(dataString);
			if(jsonObj.has("touser") && jsonObj.has("channelId"))
			{
		    	//停止铃声
		    	PushService.getInstance().stopRing();
		    	String fromuser=jsonObj.getString("touser");
		    	String channelId=jsonObj.getString("channelId");
		    	long sendtime=jsonObj.getLong("sendtime");
	            long validtime=jsonObj.getLong("validtime");
		        Intent intent = new Intent(context, GotoActivity.class);
		        intent.putExtra("touser", fromuser);
		        intent.putExtra("channelId", channelId);
		        intent.putExtra("sendtime", sendtime);
		        intent.putExtra("validtime", validtime);
		        // Needed because the activity is started from a receiver context rather than from
		        // an activity.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent);
			}
		}catch (Exception e) {
		}
        
    }
    @Override
    public void onReceiveRegId(Context context, String regId) {
        System.out.println("MyServicevivo:=======================onReceiveRegId:"+regId);
        Log.d(TAG, "onReceiveRegId regId = " + regId);
        // Null or empty ids are not forwarded.
        if(regId != null && !"".equals(regId)){
        	System.out.println("MyServicevivo:=======================updateToken");
        	PushService.getInstance().onSuccess(regId);
        }
    }
}
