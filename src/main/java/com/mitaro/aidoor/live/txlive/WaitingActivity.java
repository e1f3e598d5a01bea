/*
 * Shows an incoming video call while the device rings, and lets the callee answer or refuse it.
 * Setup runs once in onStart: it picks the caller label, starts AudioService with the callin flag,
 * adds a waiting guest-log row, arms a no-answer timer and then loads an ad page into the web
 * view. The call ends by the timer, by reject (button or hangup) or by doReceive (button or
 * receive), and each path updates that row by uuid. exitLive and onDestroy stop the ring and
 * cancel the timer; the other paths only call finish and rely on onDestroy for that cleanup.
 */
package com.mitaro.aidoor.live.txlive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.callback.UILive;
import com.mitaro.aidoor.callback.UIManager;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.model.GuestLog;
import com.mitaro.aidoor.service.AudioService;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.thread.DelLogThread;
import com.mitaro.aidoor.utils.UtilConstants;
import com.mitaro.aidoor.utils.Utils;
import com.mitaro.aidoor.utils.YunTallkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 视频呼叫等待页面管理
 *
 */
public class WaitingActivity extends AppCompatActivity implements View.OnClickListener, UILive {

    private ImageView cancelbtn, okbtn;


    /**
     * Call routing values read from the launch extras; doReceive swaps fromuser and touser when it
     * replies to the caller.
     */
    private String calltype, fromuser, touser, channelId;

    /**
     * A single intent is kept so that the service started here for the ring can be stopped later
     * by exitLive and onDestroy.
     */
    public Intent playservice;
    private String uuid;
    /**
     * Set to null once cancelled, so a later exitLive or onDestroy skips a second cancel.
     */
    private Timer timeout;
    private TextView tips;

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newwaiting);

        // These flags wake the screen and show this activity over the keyguard, so the call is
        // visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        DelLogThread delLogThread=new DelLogThread(this);
        delLogThread.start();

        playservice = new Intent(WaitingActivity.this, AudioService.class);

        UIManager.put("WaitingActivity", WaitingActivity.this);


        tips = (TextView) findViewById(R.id.tips);
        cancelbtn = (ImageView) findViewById(R.id.cancelbtn);
        okbtn = (ImageView) findViewById(R.id.okbtn);
        cancelbtn.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        // The launch intent must carry these extras; onStart calls fromuser.contains, so a missing
        // fromuser throws there.
        Bundle bundle = getIntent().getExtras();
        calltype = bundle.getString("calltype");
        fromuser = bundle.getString("fromuser");
        touser = bundle.getString("touser");
        channelId = bundle.getString("channelId");
        System.out.println("MyService:================calltype:" + calltype + "======fromuser:" + fromuser + "====touser:" + touser + "=====" + channelId);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The ring, log row and timer are set up once. A return to the foreground keeps them.
        if (uuid != null) {
            return;
        }
        findViewById(R.id.waitting).setKeepScreenOn(true);
        // With an underscore, the part after it picks the label: "x_0" gives the property text and
        // "x_12" gives "12业主正在呼入……". Without one, the name from YunTallkUtils.devicelist is shown,
        // or the raw id when the map has no entry.
        if (fromuser.contains("_")) {
            if ("0".equals(fromuser.split("_")[1])) {
                tips.setText("物业正在呼入……");
            } else {
                tips.setText(fromuser.split("_")[1] + "业主正在呼入……");
            }
        } else {
            if (YunTallkUtils.devicelist.get(fromuser) == null) {
                tips.setText(fromuser + "正在呼入……");
            } else {
                tips.setText(YunTallkUtils.devicelist.get(fromuser) + "正在呼入……");
            }
        }
        playservice.putExtra("flag", "callin");
        startService(playservice);

        // This uuid keys the guest-log row and its image name. The no-answer, reject and accept
        // paths all update the row by this same uuid.
        uuid = UUID.randomUUID().toString();

        GuestLog guestLog=new GuestLog();

        guestLog.setTitle("访客");
        guestLog.setImgurl(uuid+".jpg");
        guestLog.setStatus("等待");
        guestLog.setUuid(uuid);
        guestLog.setAddtime(Utils.getAddTime());
        LogHelper logHelper=new LogHelper(this);
        logHelper.add(guestLog);



        // Fires once after UtilConstants.WAITING_TIME ms unless cancelled. It marks the row as no
        // answer, ends the chat with code 1 (reject uses 2) and closes the screen, all on the
        // Timer's background thread.
        timeout = new Timer();
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                GuestLog updateGuestLog=new GuestLog();

                updateGuestLog.setTitle("访客");
                updateGuestLog.setImgurl(uuid+".jpg");
                updateGuestLog.setStatus("无应答");
                updateGuestLog.setUuid(uuid);
                updateGuestLog.setAddtime(Utils.getAddTime());
                LogHelper uplogHelper=new LogHelper(WaitingActivity.this);
                uplogHelper.update(updateGuestLog);



                SingnalService.getInstance().exitChat(touser, channelId, 1);

                finish();
            }
        }, UtilConstants.WAITING_TIME);

        webView =(WebView)findViewById(R.id.webView);

      // Any exception below, such as MyApplication.users lacking a uid, is swallowed; the ad page
      // then stays blank while the call keeps ringing.
      try{
          JSONObject userObj = MyApplication.users;
          String uid = userObj.getString("uid");

          webView.loadUrl("https://app.example/api/ad/myad.php?uid=" + uid);

          webView.setWebViewClient(new WebViewClient() {
              // Returning true after loadUrl keeps each link navigation inside this WebView
              // instead of handing it to another app.
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  view.loadUrl(url);
                  return true;
              }
          });

          WebSettings webSettings = webView.getSettings();
          webSettings.setJavaScriptEnabled(true);
          //启用缓存
          webSettings.setAppCacheEnabled(true);
          //根据cache-control获取数据
          webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
          //开启DOM
          webSettings.setDomStorageEnabled(true);
          // A WebView holds one WebViewClient, so this client takes the place of the one set
          // above; load errors are ignored.
          webView.setWebViewClient(new WebViewClient() {

              @Override
              public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

              }

              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  view.loadUrl(url);
                  return true;
              }


              @Override
              public void onPageFinished(WebView view, String url) {
                  super.onPageFinished(view, url);
              }
          });


          webView.setWebChromeClient(new WebChromeClient() {

              public void onProgressChanged(WebView view, int newProgress) {
                  super.onProgressChanged(view, newProgress);
              }
          });

      }catch (Exception e){
      }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.okbtn:
                doReceive();
                break;

            case R.id.cancelbtn:
                reject();
                break;


        }
    }


    @Override
    public void exitLive(int code) {

        stopService(playservice);
        if (timeout != null) {

            timeout.cancel();
            timeout = null;
        }

        finish();
    }

    @Override
    public void openLock() {

    }

    @Override
    public void stopSound(int unloadid) {

    }

    @Override
    public void updateURL(String url) {
        // Only logs the URL; the waiting screen does nothing with it.
        System.out.println("java:=====有人加入频道了=======updateURL=========Waiting=========" + url);
    }

    @Override
    protected void onDestroy() {
        // Runs after every finish, so reject, doReceive and the timeout all get the ring stopped
        // and the timer cancelled here.
        super.onDestroy();
        stopService(playservice);
        if (timeout != null) {

            timeout.cancel();
            timeout = null;
        }
    }

    /***********************************************被呼端按钮************************************************************/

    @Override
    public void receive() {
        // UILive entry for answering; it has the same effect as pressing okbtn.
        doReceive();
    }

    @Override
    public void hangup() {
        // UILive entry for hanging up; it has the same effect as pressing cancelbtn.
        reject();
    }


    /********************************拒绝***********************************/
    public void reject() {

        // Marks the row as refused, tells the other party through exitChat with code 2, then
        // closes this screen.
        GuestLog guestLog=new GuestLog();

        guestLog.setTitle("访客");
        guestLog.setImgurl(uuid+".jpg");
        guestLog.setStatus("拒绝");
        guestLog.setUuid(uuid);
        guestLog.setAddtime(Utils.getAddTime());
        LogHelper logHelper=new LogHelper(WaitingActivity.this);
        logHelper.update(guestLog);

        SingnalService.getInstance().exitChat(touser, channelId, 2);

        finish();
    }

    /********************************接受***********************************/
    public void doReceive() {

        // The row is marked as answered before the reply is sent, so the status is stored even if
        // the signalling message below fails.
        GuestLog guestLog=new GuestLog();

        guestLog.setTitle("访客");
        guestLog.setImgurl(uuid+".jpg");
        guestLog.setStatus("正常接听");
        guestLog.setUuid(uuid);
        guestLog.setAddtime(Utils.getAddTime());
        LogHelper logHelper=new LogHelper(WaitingActivity.this);
        logHelper.update(guestLog);

        try {
            // Reply with code 10002, addressed back to the caller. addtime uses unpadded H:m:s, so
            // 09:05:03 is written as 9:5:3. A failure while building or sending this reply is
            // swallowed, and the call screen still opens.
            JSONObject datajson = new JSONObject();

            datajson.put("ip", Utils.getIP(getBaseContext()));
            datajson.put("addtime", new SimpleDateFormat("yyyy-MM-dd H:m:s").format(new Date()));
            datajson.put("flag", 1);
            datajson.put("channelId", channelId);
            datajson.put("msg", "同意邀请");
            JSONObject json = new JSONObject();
            json.put("data", datajson);
            json.put("touser", fromuser);
            json.put("fromuser", touser);
            json.put("code", 10002);
            SingnalService.getInstance().sendMessage(json.toString());
        } catch (Exception e) {

        }


        // CallInActivity receives the swapped parties, the channel and the uuid that keys the log
        // row.
        Bundle bundle = new Bundle();
        bundle.putString("fromuser", touser);
        bundle.putString("touser", fromuser);
        bundle.putString("channelId", channelId);
        bundle.putString("uuid", uuid);
        bundle.putString("calltype", "callin");
        Intent intent = new Intent(getBaseContext(), CallInActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();

    }


}
