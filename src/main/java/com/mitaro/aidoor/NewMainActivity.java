/*
 * Main screen of the intercom client. onCreate reads the logged-in user record from
 * MyApplication.users, starts the business socket through SocketUitls and configures
 * SingnalService for this device, and onStart builds a staff or resident tile grid depending on
 * roomno. Two callbacks drive calls: receMsg takes parsed JSON messages (null means the link
 * dropped), and callbackToUI parses string messages and replies through both services. An outgoing
 * call starts in callWuYe, which sets calltype to "callout", fills arrayUser and connects
 * SingnalService; when callbackToUI then sees code 10000 with err 0 it sends the invitations. The
 * static busy and calltype fields carry call state between these paths and are reset in onResume.
 */
package com.mitaro.aidoor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mitaro.aidoor.callback.MsgNotification;
import com.mitaro.aidoor.callback.Msgcallback;
import com.mitaro.aidoor.callback.UIManager;
import com.mitaro.aidoor.callback.WebSocketUserManager;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.live.txlive.CallOutActivity;
import com.mitaro.aidoor.live.txlive.WaitingActivity;
import com.mitaro.aidoor.push.calback.PushService;
import com.mitaro.aidoor.push.huawei.MessageReceiver;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.ui.CallLiftActivity;
import com.mitaro.aidoor.ui.CallYezhuActivity;
import com.mitaro.aidoor.ui.LogActivity;
import com.mitaro.aidoor.ui.MoreActivity;
import com.mitaro.aidoor.ui.NewsActivity;
import com.mitaro.aidoor.ui.ShoppingActivity;
import com.mitaro.aidoor.utils.PreferencesUtil;
import com.mitaro.aidoor.utils.SocketUitls;
import com.mitaro.aidoor.utils.Utils;
import com.mitaro.aidoor.utils.YunTallkUtils;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the listener for both message interfaces; the media player and click callbacks
 * declared here have empty bodies.
 */
public class NewMainActivity extends AppCompatActivity implements MsgNotification, Msgcallback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    private GridView gridServerView;
    private TextView status,mCallTitle,main_edit_title;
    /**
     * Resident tile labels; textarr[i] pairs with imageRes[i] and with case i in the resident
     * click switch, so all three must keep the same order and length.
     */
    String[] textarr = new String[]{"呼叫电梯", "呼叫物业", "呼叫日志", "社区小店", "社区通知", "更多功能"};
    int[] imageRes = new int[]{R.drawable.lift, R.drawable.callwuye, R.drawable.list, R.drawable.shop, R.drawable.notification, R.drawable.more};
    /**
     * code, mcode, uid, singnalserver, port, tel and roomno are read from MyApplication.users in
     * onCreate. channelid is set by receMsg from an incoming 10002 flag 0 message and names the
     * peer when answering.
     */
    public String code, uid, mcode,singnalserver,fromuid,channelid,token;
    private String tel, roomno;
    public int port;
    /**
     * Peer ids of the form realno + "_0" that callbackToUI invites one by one; callWuYe rebuilds
     * it for each call.
     */
    private JSONArray arrayUser = new JSONArray();
    /**
     * onActivityResult finishes this screen only for results that carry this request code.
     */
    private final int REQUEST_CODE = 1;
    /**
     * 0 for a staff login (roomno "0"), 1 for residents; set in onStart and read by both message
     * callbacks to choose between notifying the YezhuActivity UI and opening call screens here.
     */
    private int logintype;
    private MessageReceiver receiver;
    private AlertDialog adlog;
    /**
     * Action the push MessageReceiver is registered for in onCreate.
     */
    private static final String CODELABS_ACTION = "com.huawei.codelabpush.action";

    /**
     * Staff grid: five tiles with no lift button; the index matches wyimageRes and the staff click
     * switch.
     */
    String[] wytextarr = new String[]{"呼叫业主", "呼叫日志", "社区小店", "社区通知", "更多功能"};
    int[] wyimageRes = new int[]{R.drawable.callwuye, R.drawable.list, R.drawable.shop, R.drawable.notification, R.drawable.more};

    /**
     * Static, so it is shared across instances; 0 means no call screen is open. Set to 1 before
     * WaitingActivity or CallOutActivity is launched and cleared in onResume.
     */
    public static int busy = 0;
    public static boolean isclicked = false;
    /**
     * Either "callin" or "callout"; callWuYe sets "callout" and onResume restores "callin".
     * callbackToUI reads it on signalling success to choose between inviting staff and answering
     * channelid.
     */
    public static String calltype = "callin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmain);
        // These flags let the screen wake and show over the lock screen, so an incoming call is
        // visible without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        System.out.println("MyService:==================onCreate");
        PreferencesUtil.initPrefs(this);
        // Without a user record none of the fields below can be read, so control passes to
        // LoginActivity and returns before any socket, receiver or view setup; onDestroy then runs
        // with receiver still null, which its null check covers.
        if (MyApplication.users == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            finish();
            return;
        }
        // One dialog instance is shared by the notification prompt and the call-property
        // confirmation, and each click handler dismisses it before acting.
        adlog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();

        // If users lacks any of these keys, JSONObject throws and the remaining assignments and
        // socket setup are skipped, while the views below are still set up.
        try {
            code = MyApplication.users.getString("code");
            mcode = MyApplication.users.getString("mcode");
            uid = MyApplication.users.getString("uid");
            singnalserver = MyApplication.users.getString("ip");
            port = MyApplication.users.getInt("port");
            tel = MyApplication.users.getString("tel");
            roomno = MyApplication.users.getString("roomno");
            // For example, tel "A" and room "1201" give "A_1201". A staff device with room "0"
            // gets "A_0", which is the form callWuYe builds for staff peers.
            fromuid = tel + "_" + roomno;

            SocketUitls.getInstance().setConfig(this, fromuid, singnalserver, port);//业务
            // connSocket runs on its own thread because Android does not allow network connections
            // on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SocketUitls.getInstance().connSocket();
                }
            }).start();
            // This only points the signalling service at this fromuid; the connection is opened
            // later, by receMsg for an incoming call or by callWuYe for an outgoing one.
            SingnalService.getInstance().setConfig(this, URI.create("wss://live.signal.example:8443/signalling/" + fromuid));//视频呼叫
        } catch (Exception ex) {
        }

        status = (TextView) findViewById(R.id.status);
        mCallTitle = (TextView) findViewById(R.id.meet_title);
        main_edit_title = (TextView) findViewById(R.id.main_edit_title);
        gridServerView = (GridView) findViewById(R.id.gridServerView);


        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CODELABS_ACTION);
        registerReceiver(receiver, filter);

        // init takes uid, roomno and tel, so it has to follow the try block above; if that block
        // threw, these values are still null.
        PushService.getInstance().init(/*Context*/ this, uid, roomno, tel);
        PushService.getInstance().register();

        // When notifications are blocked, the dialog button opens this app's page in the system
        // settings.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Utils.showdialog(adlog, "您没有打开允许通知").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adlog.dismiss();
                    adlog.cancel();

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 9 the app details screen is reached through the settings action
                    // with a package: URI that names this app.
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivity(intent);
                }
            });
        }

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.findViewById(R.id.mynewmain).setKeepScreenOn(true);//屏幕一直亮

        System.out.println("MyService:==================onstart");
        isclicked = false;
        int i;
        // The grid and its listener are rebuilt on every onStart. logintype is decided here too,
        // so until the first onStart the callbacks see its default 0.
        ArrayList<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
        try {
            // Only roomno "0" selects the staff grid; any other value, including null after a
            // failed read in onCreate, falls through to the resident grid.
            if ("0".equals(roomno)) {//物业
                logintype = 0;
                main_edit_title.setText("楼宇物业版");
                mCallTitle.setText(tel);
                for (i = 0; i < wytextarr.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    //图片
                    map.put("itemImage", wyimageRes[i]);
                    //内容
                    map.put("itemText", wytextarr[i]);

                    data_list.add(map);
                }

                // SimpleAdapter binds each map's itemImage and itemText keys to img_shoukuan and
                // txt_shoukuan in desktopitem, matching the two arrays by position.
                SimpleAdapter simpleAdapter = new SimpleAdapter(getBaseContext(), data_list, R.layout.desktopitem,
                        new String[]{"itemImage", "itemText"}, new int[]{R.id.img_shoukuan, R.id.txt_shoukuan});

                gridServerView.setNumColumns(3);//设置显示几列
                gridServerView.setAdapter(simpleAdapter);
                gridServerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        // The index follows wytextarr order, so adding or reordering a staff tile
                        // means changing this switch as well.
                        switch (index) {
                            case 0:
                                startActivity(new Intent(getBaseContext(), CallYezhuActivity.class));
                                break;
                            case 1:
                                startActivity(new Intent(getBaseContext(), LogActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(getBaseContext(), ShoppingActivity.class));
                                break;
                            case 3:
                                startActivity(new Intent(getBaseContext(), NewsActivity.class));
                                break;
                            case 4:
                                startActivity(new Intent(getBaseContext(), MoreActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {//业主
                logintype = 1;
                main_edit_title.setText("楼宇业主版");
                mCallTitle.setText(roomno);
                for (i = 0; i < textarr.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    //图片
                    map.put("itemImage", imageRes[i]);
                    //内容
                    map.put("itemText", textarr[i]);

                    data_list.add(map);
                }

                SimpleAdapter simpleAdapter = new SimpleAdapter(getBaseContext(), data_list, R.layout.desktopitem,
                        new String[]{"itemImage", "itemText"}, new int[]{R.id.img_shoukuan, R.id.txt_shoukuan});

                gridServerView.setNumColumns(3);//设置显示几列
                gridServerView.setAdapter(simpleAdapter);
                gridServerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        switch (index) {
                            case 0:
                                startActivity(new Intent(getBaseContext(), CallLiftActivity.class));
                                break;
                            case 1:
                                // If receMsg last saw the business socket closed, a reconnect
                                // starts in the background before the confirmation dialog, so it
                                // may still be running when the user confirms and callWuYe runs.
                                if (javaSocketStatus == 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SocketUitls.getInstance().connSocket();
                                        }
                                    }).start();
                                }
                                Utils.showconfirmdialog(adlog, "您确定要呼叫物业吗？").setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        adlog.dismiss();
                                        adlog.cancel();
                                        callWuYe();
                                    }
                                });
                                break;
                            case 2:
                                startActivity(new Intent(getBaseContext(), LogActivity.class));
                                break;
                            case 3:
                                startActivity(new Intent(getBaseContext(), ShoppingActivity.class));
                                break;
                            case 4:
                                startActivity(new Intent(getBaseContext(), NewsActivity.class));
                                break;
                            case 5:
                                startActivity(new Intent(getBaseContext(), MoreActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View view) {

    }

    public void onPrepared(MediaPlayer mp) {
    }

    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * The data field is parsed again as JSON text, then the method branches on code. A parse
     * failure or a missing field falls into the catch, so such messages are ignored.
     */
    @Override
    public void callbackToUI(String msg) {
        JSONObject jsonsMsg = null;
        try {
            jsonsMsg = new JSONObject(msg);
            System.out.println("MyService:=========================callbackMsg:" + jsonsMsg);
            final int code = Integer.valueOf(jsonsMsg.get("code").toString());
            JSONObject jsonData = new JSONObject(jsonsMsg.get("data").toString());

            // On err 0 a heartbeat goes out through SingnalService. If calltype is "callout",
            // staff logins notify YezhuActivity and residents invite every arrayUser entry with
            // flag 0; otherwise a flag 1 reply goes to channelid, the caller that receMsg
            // recorded.
            if (code == 10000) {
                int errno = Integer.valueOf(jsonData.get("err").toString());
                if (errno == 0) {
                    SingnalService.getInstance().sendHeart(fromuid);
                    if (calltype.equals("callout")) {
                        // Runs on its own thread because of the network sends and the sleep
                        // between them.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (logintype == 0) {
                                    WebSocketUserManager.dotype("YezhuActivity", 1);
                                } else {
                                    try {
                                        for (int i = 0; i < arrayUser.length(); i++) {
                                            String touid = arrayUser.getString(i);
                                            // hashid is the MD5 of fromuid plus a fixed suffix;
                                            // the heartbeat and the other 10002 messages build it
                                            // the same way.
                                            String hashid = Utils.MD5(fromuid + "SALT_PLACEHOLDER");

                                            JSONObject jsonSend = new JSONObject();
                                            jsonSend.put("fromuid", fromuid);
                                            jsonSend.put("touid", touid);
                                            jsonSend.put("hashid", hashid);
                                            jsonSend.put("flag", 0);
                                            jsonSend.put("code", 10002);
                                            SocketUitls.getInstance().sendMessage(jsonSend);

                                            // Spaces the invitations 500 ms apart, so three staff
                                            // entries take about 1.5 seconds to send.
                                            Thread.sleep(500);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }).start();
                    } else {
                        String hashid = Utils.MD5(fromuid + "SALT_PLACEHOLDER");
                        JSONObject jsonSend = new JSONObject();
                        jsonSend.put("fromuid", fromuid);
                        jsonSend.put("touid", channelid);
                        jsonSend.put("hashid", hashid);
                        jsonSend.put("flag", 1);
                        jsonSend.put("code", 10002);
                        SocketUitls.getInstance().sendMessage(jsonSend);
                    }
                }
            } else if (code == 10001) {
            } else if (code == 10002) {//呼叫中
                // flag 0 opens WaitingActivity as the answering side, with channelid as the peer;
                // while busy is 1 a repeated flag 0 is ignored. Any other flag stops the sound on
                // CallingActivity.
                int flag = Integer.valueOf(jsonData.get("flag").toString());
                if (flag == 0) {//接听
                    if (busy == 0) {//只接听一次
                        busy = 1;
                        final Bundle bundle = new Bundle();
                        bundle.putString("calltype", "callin");
                        bundle.putString("fromuser", channelid);
                        bundle.putString("touser", fromuid);
                        bundle.putString("channelId", channelid);
                        // The activity is started through runOnUiThread, so it opens on the main
                        // thread whichever thread delivered the message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getBaseContext(), WaitingActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    UIManager.stopSound("CallingActivity");
                }
            } else if (code == 10003) {//获取RTMPURL
                // The whole message is passed on, not just its data part.
                UIManager.updateRtmpURL("CallingActivity", jsonsMsg.toString());
            } else if (code == 10004) {//接听LivePying
            } else if (code == 10005) {//挂断全部
                UIManager.exitUILive(1);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Coming back to the front resets the call state to idle incoming mode, so the next call can
     * open a screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        calltype = "callin";
        busy = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Besides closing the business socket, both timers are cancelled here; a Timer thread
        // keeps running its tasks until it is cancelled.
        SocketUitls.getInstance().disConnect();
        if (receiver != null)
            unregisterReceiver(receiver);
        if (timerHeartJumper != null) {
            timerHeartJumper.cancel();
            timerHeartJumper = null;
        }
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes only when a child started with REQUEST_CODE returns RESULT_OK with
        // the extra result set to "finish".
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //关闭页面
                if (data != null && "finish".equals(data.getStringExtra("result"))) {
                    finish();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background instead of finishing this activity, so it stays
        // alive with its socket and heartbeat.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public Timer timerHeartJumper = new Timer();


    /**
     * Sends a code 11111 heartbeat to "server" while the business socket is connected; receMsg
     * cancels any previous timer before creating a new one, so at most one runs at a time.
     */
    private Timer heartTimer;

    /**
     * A null message means the connection dropped: the status shows disconnected, the heartbeat
     * stops and SocketUitls.reConnect is called. A later code 10000 restarts the heartbeat.
     */
    @Override
    public void receMsg(JSONObject jsonsMsg) {
        if (jsonsMsg != null) {
            try {
                int code = jsonsMsg.getInt("code");
                if (code == 10000) {
                    // Lets the resident call-property tile skip its reconnect.
                    javaSocketStatus = 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplication(), "已连接", Toast.LENGTH_SHORT).show();
                            status.setText("(已连接)");
                        }
                    });

                    if (heartTimer != null) {
                        heartTimer.cancel();
                        heartTimer = null;
                    }
                    heartTimer = new Timer();
                    // A delay of 0 sends the first heartbeat at once, then one every 60000 ms on
                    // the Timer's own thread.
                    heartTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                String hashid = Utils.MD5(fromuid + "SALT_PLACEHOLDER");
                                JSONObject jsonSend = new JSONObject();
                                jsonSend.put("fromuid", fromuid);
                                jsonSend.put("touid", "server");
                                jsonSend.put("hashid", hashid);
                                jsonSend.put("code", 11111);
                                SocketUitls.getInstance().sendMessage(jsonSend);
                            } catch (Exception ex) {
                            }
                        }
                    }, 0, 60000);

                } else if (code == 10002) {
                    int flag = jsonsMsg.getInt("flag");
                    // The sender is kept in channelid and signalling is connected. Since calltype
                    // is still "callin", callbackToUI later answers it with flag 1 once signalling
                    // reports err 0. Nothing happens while busy is 1.
                    if (flag == 0) {//接听

                        if (busy == 0) {
                            channelid = jsonsMsg.getString("fromuid");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SingnalService.getInstance().connect();
                                }
                            }).start();
                        }
                    } else {

                        // For any other flag a 10002 message goes out over SingnalService with the
                        // users swapped: touser is the incoming fromuid, and fromuser and
                        // channelId are the incoming touid.
                        String fromUser = jsonsMsg.getString("fromuid");
                        String toUser = jsonsMsg.getString("touid");

                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ip", "127.0.0.1");
                        // H:m:s gives unpadded fields, so 09:05:07 is written as 9:5:7.
                        jsonData.put("addtime", new SimpleDateFormat("yyyy-MM-dd H:m:s").format(new Date()));
                        jsonData.put("msg", "发送邀请");
                        jsonData.put("flag", 0);
                        jsonData.put("channelId", toUser);

                        JSONObject jsonSend = new JSONObject();
                        jsonSend.put("data", jsonData);
                        jsonSend.put("touser", fromUser);
                        jsonSend.put("fromuser", toUser);
                        jsonSend.put("code", 10002);

                        SingnalService.getInstance().sendMessage(jsonSend.toString());
                        // Staff logins notify YezhuActivity with 2; residents open CallOutActivity
                        // with channelId set to the incoming touid.
                        if (logintype == 0) {
                            WebSocketUserManager.dotype("YezhuActivity", 2);
                        } else {
                            final Bundle bundle = new Bundle();
                            bundle.putString("fromuser", toUser);
                            bundle.putString("channelId", toUser);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // busy is set on the UI thread just before the call screen
                                    // opens.
                                    busy = 1;
                                    Intent intent = new Intent(getBaseContext(), CallOutActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            javaSocketStatus = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.setText("(已断开)");
                }
            });
            if (heartTimer != null) {
                heartTimer.cancel();
                heartTimer = null;
            }
            SocketUitls.getInstance().reConnect();
        }
    }

    /**
     * 0 until receMsg sees code 10000 and back to 0 when it gets null; only the resident
     * call-property tile reads it.
     */
    private int javaSocketStatus = 0;

    /**
     * Every louyulist entry whose value is "0" becomes a staff peer named key + "_0". For example,
     * key "A" gives touser "A_0", the same fromuid a staff device with tel "A" builds for itself.
     */
    public void callWuYe() {
        calltype = "callout";

        String touid;
        JSONArray wuyeUsers = new JSONArray();
        try {
            JSONObject jsonObject;
            for (String key : YunTallkUtils.louyulist.keySet()) {
                if ("0".equals(YunTallkUtils.louyulist.get(key))) {
                    jsonObject = new JSONObject();
                    jsonObject.put("realno", key);
                    jsonObject.put("roomno", 0);
                    jsonObject.put("touser", key + "_0");
                    wuyeUsers.put(jsonObject);

                }
            }

            // With no staff entries, a toast asks for property info to be downloaded and the
            // method returns before arrayUser is replaced or signalling is connected.
            if (wuyeUsers.length() == 0) {
                Toast.makeText(getBaseContext(), "请下载物业信息", Toast.LENGTH_LONG).show();
                return;
            }

            // arrayUser is replaced only once at least one entry is found; callbackToUI reads it
            // on another thread after signalling connects.
            arrayUser = new JSONArray();
            for (int i = 0;i<wuyeUsers.length();i++){
                jsonObject = wuyeUsers.getJSONObject(i);
                touid = jsonObject.getString("touser");
                arrayUser.put(touid);
            }
        } catch (Exception e) {
        }
        // The connect result comes back through callbackToUI, where calltype "callout" triggers
        // the invitations to arrayUser.
        new Thread(new Runnable() {
            @Override
            public void run() {

                SingnalService.getInstance().connect();
            }
        }).start();

    }

}
