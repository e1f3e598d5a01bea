/*
 * Keeps one process-wide object that switches on the phone maker's push service, reports the
 * resulting token to the server with the user's ids, and starts or stops the ringing service. init
 * must run first: register and playRing use the stored application context, and onSuccess sends
 * the uid, roomno and tel set by the four-argument init. In register only a VIVO brand leads to a
 * push registration; for any other brand nothing happens.
 */
package com.mitaro.aidoor.push.calback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mitaro.aidoor.service.AudioService;
import com.mitaro.aidoor.utils.UtilConstants;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 厂商推送: 按手机品牌打开推送, 把得到的token交给服务器, 来电时响铃
 */
public class PushService {
    private static PushService pushService;
    private Context context;
    private String uid, roomno, tel;
    private OkHttpClient client = new OkHttpClient();

    private PushService() {
    }

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized PushService getInstance() {
        if (pushService == null) {
            pushService = new PushService();
        }
        return pushService;
    }

    public void init(Context context, String uid, String roomno, String tel) {
        init(context);
        this.uid = uid;
        this.roomno = roomno;
        this.tel = tel;
    }

    public void init(Context context) {
        // The application context is kept, so the long-lived singleton holds no activity after
        // that activity closes.
        this.context = context.getApplicationContext();
    }

    /** 手机品牌, 大写 */
    public String getBrand() {
        return Build.BRAND.toUpperCase();
    }

    /** 打开本品牌的推送; 只有vivo的推送在本应用有接收器 */
    public void register() {
        if ("VIVO".equals(getBrand())) {
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    System.out.println("MyServicevivo:=======================turnOnPush:" + state);
                }
            });
        }
    }

    /** 推送注册成功: 上传token */
    public void onSuccess(String token) {
        // uid + "" sends the text "null" for any field the four-argument init has not set.
        FormBody body = new FormBody.Builder()
                .add("uid", uid + "").add("roomno", roomno + "").add("tel", tel + "")
                .add("token", token).add("brand", getBrand())
                .build();
        client.newCall(new Request.Builder().post(body).url(UtilConstants.TOKEN_UPDATE_URL).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("MyService:=======================updateToken failed:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("MyService:=======================updateToken:" + response.body().string());
            }
        });
    }

    public void playRing() {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra("flag", "callin");
        context.startService(intent);
    }

    public void stopRing() {
        // context stays null until some init call has run, so stopping before init does nothing.
        if (context != null) {
            context.stopService(new Intent(context, AudioService.class));
        }
    }
}
