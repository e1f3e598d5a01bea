/*
 * Opens an incoming call from a push notification. onCreate asks PushService for the device brand
 * and reads channelId and a caller id from the intent in that brand's format. When both are
 * present, it points SingnalService, together with this activity, at a signalling websocket path
 * ending in that id, and connects. callbackToUI, the Msgcallback method, handles replies by code:
 * 10000 with err 0 runs Calling, which adds a waiting guest-log row and hands over to
 * CallInActivity. A brand outside the four checked groups reads nothing and connects nothing.
 */
package com.mitaro.aidoor.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.callback.Msgcallback;
import com.mitaro.aidoor.callback.UIManager;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.live.txlive.CallInActivity;
import com.mitaro.aidoor.model.GuestLog;
import com.mitaro.aidoor.push.calback.PushService;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.utils.Utils;

import java.net.URI;
import java.util.UUID;

import org.json.JSONObject;

public class GotoActivity extends AppCompatActivity implements Msgcallback {
    private static final String TAG = "PushDemoLog";

    /**
     * fromuser is filled from the push extra named touser. It is the id used in the signalling
     * path and the caller passed to CallInActivity.
     */
    private String channelId, fromuser;
    private long sendtime, validtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto);
        // Same wake and lock-screen flags as the waiting screen, so a push can bring the call up
        // on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        System.out.println("huaweipush:======="+PushService.getInstance().getBrand());
        PushService.getInstance().init(GotoActivity.this);
        // Each brand group has its own reader because its push delivers extras differently. Every
        // reader connects only when channelId and fromuser are both non-empty.
        if ("HUAWEI".equals(PushService.getInstance().getBrand()) || "HONOR".equals(PushService.getInstance().getBrand())) {
            // 获取Intent中的Bundle数据
            getHuaWeiIntentData(getIntent());
        } else if("REDMI".equals(PushService.getInstance().getBrand()) || "XIAOMI".equals(PushService.getInstance().getBrand())){
            // 获取Intent中的Bundle数据
            getRedMiIntentData(getIntent());
        }else if("OPPO".equals(PushService.getInstance().getBrand()) || "ONEPLUS".equals(PushService.getInstance().getBrand())){
            // 获取Intent中的Bundle数据
            getOppoIntentData(getIntent());
        }else if("VIVO".equals(PushService.getInstance().getBrand())) {
            getVivoIntentData(getIntent());
        }

    }

    /**
     * Does nothing while fromuser or channelId is empty. Otherwise the uuid is created here, and
     * CallInActivity gets no touser extra. finish keeps Back from returning to this screen.
     */
    public void Calling() {
        if (!TextUtils.isEmpty(fromuser) && !TextUtils.isEmpty(channelId)) {
            String uuid= UUID.randomUUID().toString();

            GuestLog guestLog=new GuestLog();

            guestLog.setTitle("访客");
            guestLog.setImgurl(uuid+".jpg");
            guestLog.setStatus("等待");
            guestLog.setUuid(uuid);
            guestLog.setAddtime(Utils.getAddTime());
            LogHelper logHelper=new LogHelper(GotoActivity.this);
            logHelper.add(guestLog);


            /*************************打开来电页面*******************************/
            Intent in = new Intent(getApplicationContext(), CallInActivity.class);
            in.putExtra("fromuser", fromuser);
            in.putExtra("channelId", channelId);
            in.putExtra("uuid",uuid);
            startActivity(in);
            finish();
        }

    }

    @Override
    public void callbackToUI(String msg) {

        try {
            // The data field is parsed before any branch, so a message without it is dropped by
            // the catch, even for code 10005. For example, {"code":10000,"data":{"err":0}} opens
            // the call, while err 1 does nothing.
            JSONObject obj = new JSONObject(msg);
            int code = Integer.valueOf(obj.get("code").toString());
            JSONObject data = new JSONObject(obj.get("data").toString());
            if (code == 10000) {
                int err = Integer.valueOf(data.get("err").toString());
               if (err == 0) {
                    Calling();
                }
            } else if (code == 10003) {
                // Forwards the whole message to the screen registered as CallingActivity.
                UIManager.updateRtmpURL("CallingActivity", obj.toString());
            } else if (code == 10004) {

            } else if (code == 10005) {
                // Code 10005 asks UIManager to close live screens with code 1; code 10004 is
                // ignored.
                UIManager.exitUILive(1);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Reads typed extras, and sendtime and validtime default to 0 when absent. Only a null pointer
     * is logged; the other caught exceptions are dropped.
     */
    private void getHuaWeiIntentData(Intent intent) {
        /**
         * 获取接收到的消息的具体信息
         */
        if (null != intent) {
            try {
                channelId = intent.getStringExtra("channelId");
                fromuser = intent.getStringExtra("touser");
                sendtime = intent.getLongExtra("sendtime", 0);
                validtime = intent.getLongExtra("validtime", 0);
                if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(fromuser)) {
                    // A fromuser of 123 gives a path ending in /signalling/123. setConfig runs
                    // before connect so that the connection uses this address.
                    SingnalService.getInstance().setConfig(GotoActivity.this, URI.create("wss://live.example:8443/signalling/" + fromuser));
                    SingnalService.getInstance().connect();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointer," + e);
            } catch (NumberFormatException e) {

            } catch (UnsupportedOperationException e) {

            }
        } else {
            Log.i(TAG, "intent = null");
        }


    }


    /**
     * Same reads as the reader above, but without its exception handling.
     */
    private void getRedMiIntentData(Intent intent) {
        // 获取Intent中的Bundle数据
        if (null != intent) {
            channelId = intent.getStringExtra("channelId");
            fromuser = intent.getStringExtra("touser");
            sendtime = intent.getLongExtra("sendtime", 0);
            validtime = intent.getLongExtra("validtime", 0);
            System.out.println("getRedMiIntentData:================="+channelId+"====="+fromuser);
            if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(fromuser)) {
                SingnalService.getInstance().setConfig(GotoActivity.this, URI.create("wss://live.example:8443/signalling/" + fromuser));
                SingnalService.getInstance().connect();
            }
        } else {
            Log.i(TAG, "intent = null");
        }
    }



    /**
     * These extras arrive as strings, so each key is read with getStringExtra and matched by name,
     * and the two times are parsed with Long.parseLong. A key missing from the bundle leaves its
     * field unchanged.
     */
    private void getOppoIntentData(Intent intent) {
        if (null != intent) {
            if(intent.getExtras()!=null) {
                for (String key : intent.getExtras().keySet()) {
                    String v = intent.getStringExtra(key);
                    System.out.println("MyService:=================" + key + "========" + v);
                    if("channelId".equals(key))channelId=v;
                    if("touser".equals(key))fromuser=v;
                    if("sendtime".equals(key))sendtime=Long.parseLong(v);
                    if("validtime".equals(key))validtime=Long.parseLong(v);
                }

                if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(fromuser)) {
                    SingnalService.getInstance().setConfig(GotoActivity.this, URI.create("wss://live.example:8443/signalling/" + fromuser));
                    SingnalService.getInstance().connect();
                }
            }
        } else {
            Log.i(TAG, "intent = null");
        }
    }

    /**
     * Same typed reads and connect condition as the reader for the first brand group.
     */
    private void getVivoIntentData(Intent intent) {
        if (null != intent) {
            channelId = intent.getStringExtra("channelId");
            fromuser = intent.getStringExtra("touser");
            sendtime = intent.getLongExtra("sendtime", 0);
            validtime = intent.getLongExtra("validtime", 0);
            if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(fromuser)) {
                SingnalService.getInstance().setConfig(GotoActivity.this, URI.create("wss://live.example:8443/signalling/" + fromuser));
                SingnalService.getInstance().connect();
            }
        } else {
            Log.i(TAG, "intent = null");
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read, so a second push to a running instance does not change
        // channelId or fromuser.
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stops the PushService ring each time this screen comes to the foreground.
        PushService.getInstance().stopRing();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
