/*
 * Runs one outgoing call screen. On its first start it pushes the camera stream to a signed RTMP
 * URL, sends a join-channel message through SingnalService on a background executor, and arms a
 * no-answer timer that leaves the call. It registers with UIManager as a UILive under
 * "CallingActivity". Through that interface the signalling side adds a remote player tile per
 * stream (updateURL), switches the screen to talking and starts a countdown once answered
 * (stopSound), or ends the call (exitLive, hangup). onDestroy resets NewMainActivity's static call
 * state and tears down the timers, ring service, pusher and every player it created.
 */
package com.mitaro.aidoor.live.txlive;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitaro.aidoor.NewMainActivity;
import com.mitaro.aidoor.R;
import com.mitaro.aidoor.callback.UILive;
import com.mitaro.aidoor.callback.UIManager;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.service.AudioService;
import com.mitaro.aidoor.utils.UtilConstants;
import com.mitaro.aidoor.utils.Utils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CallOutActivity extends AppCompatActivity implements ITXLivePushListener, ITXLivePlayListener, UILive{
    private static final String TAG = CallOutActivity.class.getSimpleName();
    /**
     * Static single-thread executor shared by all instances; onStart runs joinChannel on it, so
     * the message send stays off the UI thread.
     */
    public static ExecutorService es = Executors.newSingleThreadExecutor();
    private ImageView openlock,hangup;
    private int second;
    private LinearLayout playercontainer,showshengyutime;
    private TextView shengyu,tips;
    private Timer shengyuTimer = new Timer();
    /**
     * Each remote-stream tile mapped to the player that renders into it. createPlayer adds entries
     * and onDestroy stops, destroys and removes them all.
     */
    private HashMap<TXCloudVideoView,TXLivePlayer> playerHashMap = new HashMap<TXCloudVideoView,TXLivePlayer>();
    private String fromuser, channelId;
    private LinearLayout curcontainer;
    private TXCloudVideoView curTXCloudVideoView;
    private TXLivePlayer curTXLivePlayer;
    private boolean guest = true;
    private int seconds;
    /**
     * waitTimer is non-null only while the call is ringing unanswered. cancel, stopSound and
     * onDestroy null it, and onResume checks it before restarting the ring. talktimeout holds the
     * post-answer countdown and is created at most once.
     */
    private Timer waitTimer,talktimeout;
    public Intent playservice;
    private ImageView cancelbtn, hangupbtn;
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * wRatio and hRatio divide the screen size to give each player tile's size. For example, a
     * 1080x1920 portrait screen gives 540x384 tiles.
     */
    private int screenWidth, screenHeight, wRatio, hRatio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_callout);
        // The same key is registered again in onStart, because onStop clears the whole UILive
        // list.
        UIManager.put("CallingActivity", this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Wider than tall picks quarter-width, quarter-height tiles; otherwise tiles are half the
        // width and a fifth of the height.
        if(screenWidth>screenHeight){
            // 横屏状态
            wRatio = 4;hRatio = 4;
        }else{
            // 竖屏状态
            wRatio = 2;hRatio = 5;
        }
        // The launching intent must carry extras with "fromuser" and "channelId". A null channelId
        // would fail at the contains check in init, and both values go into every signalling
        // message.
        Bundle b = getIntent().getExtras();
        fromuser = b.getString("fromuser");
        channelId = b.getString("channelId");
        System.out.println("CallingActivity:==============" + fromuser + "=====================" + channelId);
        init();
    }

    public void init() {
        // A single Intent is reused: onResume starts the ring service with it, and cancel,
        // stopSound and onDestroy stop it.
        playservice = new Intent(this, AudioService.class);
        playercontainer = (LinearLayout) findViewById(R.id.playcontainer);
        showshengyutime = (LinearLayout)findViewById(R.id.showshengyutime);
        shengyu = (TextView) findViewById(R.id.shengyutime);
        tips = (TextView)findViewById(R.id.tips);
        tips.setText("正在呼叫中…");
        hangupbtn = (ImageView)findViewById(R.id.hangupbtn);
        hangupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingnalService.getInstance().outExitChat(fromuser, channelId);
                finish();
            }
        });
        cancelbtn = (ImageView)findViewById(R.id.cancelbtn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timer first keeps the pending no-answer task from calling
                // exitTalk after this screen has already gone.
                if(waitTimer!=null){
                    waitTimer.cancel();waitTimer = null;
                }
                stopService(playservice);
                SingnalService.getInstance().outExitChat(fromuser,channelId);
                finish();
            }
        });
        openlock = (ImageView) findViewById(R.id.openbtn);
        openlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(
                        getApplicationContext(),
                        "发送开锁指令",
                        Toast.LENGTH_SHORT).show();
                try {
                    // Sends a code 10004 message addressed to channelId and then leaves the chat.
                    // If any JSON put throws, the catch skips both the send and finish, so the
                    // screen stays open.
                    JSONObject data = new JSONObject();
                    data.put("ip", "127.0.0.1");
                    data.put("addtime", Utils.getAddTime());
                    data.put("msg", "发送开锁指令");
                    JSONObject maps = new JSONObject();
                    maps.put("data", data);
                    maps.put("touser", channelId);
                    maps.put("fromuser", fromuser);
                    maps.put("code", 10004);
                    SingnalService.getInstance().sendMessage(maps.toString());
                    SingnalService.getInstance().outExitChat(fromuser, channelId);
                    finish();
                }catch(Exception e){}
            }
        });
        // The unlock button is shown only when channelId has no underscore.
        if(channelId.contains("_")){
            openlock.setVisibility(View.GONE);
        }else{
            openlock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop empties the UILive list, so the screen registers again whenever it comes back.
        UIManager.put("CallingActivity", this);
        // The pusher, join and no-answer timer are set up once. A return to the foreground keeps
        // the call going as it is.
        if (mLivePusher != null) {
            return;
        }
        // The stream name is fromuser, and getSafeUrl appends txSecret and txTime query parameters
        // to the base push URL.
        createPusher(getSafeUrl(UtilConstants.RTMP_PUSH_URL, fromuser));
        es.execute(new Runnable() {
            @Override
            public void run() {
                joinChannel(fromuser, channelId);
            }
        });
        if(waitTimer == null) {
            waitTimer = new Timer();
        }
        // After WAITING_TIME ms without an answer, exitTalk runs on the timer's own thread and
        // leaves the call.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                exitTalk(fromuser,channelId);
            }
        }, UtilConstants.WAITING_TIME);
    }


    public void createPusher(String pushurl) {
        // 推流地址的签名参数不输出到日志
        System.out.println("java:=================pushurl:"+pushurl.split("\\?")[0]);
        mLivePusher = new TXLivePusher(this);
        mLivePushConfig = new TXLivePushConfig();
        mLivePushConfig.setVideoEncodeGop(5);
        mLivePusher.setConfig(mLivePushConfig);
        // The watermark bitmap must be loaded before startPush, which passes it to setWatermark.
        mWaterMarkBitmap = decodeResource(getResources(), R.drawable.logo);
        mPusherView = (TXCloudVideoView) findViewById(R.id.curcontainer);
        // mIsPushing is false on a fresh activity, so this first call goes to startPush.
        if (!mIsPushing) {
            startPush(pushurl, true); //全程摄像头推流
        } else {
            stopRTMPPush();
        }
    }


    public void createPlayer(String playUrl) {
        // Each call makes a fresh config, player and view and points mLivePlayer, mPlayConfig and
        // mPlayerView at them. Earlier players stay reachable only through playerHashMap.
        mPlayConfig = new TXLivePlayConfig();
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setVolume(80);
        mPlayerView = new TXCloudVideoView(this);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                screenWidth/wRatio, screenHeight/hRatio);
        params1.setMargins(10, 10, 10, 10);
        mPlayerView.setPadding(5, 5, 5, 5);
        // Tiles are appended to the container in arrival order, each sized screenWidth/wRatio by
        // screenHeight/hRatio with 10 px margins.
        playercontainer.addView(mPlayerView, params1);
        playerHashMap.put(mPlayerView, mLivePlayer);
        mLoadingView = (ImageView) findViewById(R.id.loadingImageView);
        //setting cache strategy: the new config has none applied yet
        mCacheStrategy = 0;
        // setCacheStrategy returns early when the value is unchanged, so the reset to 0 above is
        // what makes AUTO get applied to the new config.
        setCacheStrategy(CACHE_STRATEGY_AUTO);
        startPlay(mPlayerView, playUrl);
    }


    @Override
    public void onPushEvent(int event, Bundle param) {
        // These four event codes hide the local preview and switch the pusher to audio-only by
        // reapplying the config.
        if (event == -1307 || event == -1313 || event == -1301 || event == -1302) {
            mPusherView.setVisibility(View.GONE);
            mLivePushConfig.enablePureAudioPush(true);
            mLivePusher.setConfig(mLivePushConfig);
        } else if (event == 1005) {
            Log.d(TAG, "change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1006) {
            Log.d(TAG, "change bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1103) {
            // Event 1103 turns hardware acceleration off, and the pusher only picks this up once
            // setConfig is called again.
            mLivePushConfig.setHardwareAcceleration(0);
            mLivePusher.setConfig(mLivePushConfig);
        } else if (event == 1101) {
            System.out.println("网络繁忙");
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {

        String msg = param.getString("EVT_MSG");
        System.out.println("java========onPlayEvent:"+msg);
        String playEventLog = "receive event: " + event + ", " + param.getString("EVT_PLAY_NAME");
        Log.d(TAG, playEventLog);
        // Events 2004 and 2003 both end the loading animation; 2004 also logs the time elapsed
        // since mStartPlayTS.
        if (event == 2004) {
            stopLoadingAnimation();
            Log.d("AutoMonitor", "PlayFirstRender,cost=" + (System.currentTimeMillis() - mStartPlayTS));
        } else if (event == 2007) {
        } else if (event == -2301 || event == 2006) {
            // stopPlay acts on eventPlayer, the player that raised the event.
            stopPlay();
        } else if (event == 2003) {
            stopLoadingAnimation();
        } else if (event == 2009) {
            Log.d(TAG, "size " + param.getInt("EVT_PARAM1") + "x" + param.getInt("EVT_PARAM2"));
        } else if (event == 2011) {
        } else if (event == 2012) {
            if (param != null) {
                byte[] variableLengthByteArray = param.getByteArray("EVT_GET_MSG");
                //byte转为String
                if (variableLengthByteArray != null && variableLengthByteArray.length > 0) {
                    try {
                        // UTF-8编码
                        new String(variableLengthByteArray, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Setting inTargetDensity to the resource's own density keeps BitmapFactory from scaling the
     * image to the screen density, so the bitmap keeps its stored pixel size.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    private ImageView mLoadingView;

    // TXLivePlayer与它的参数
    private TXLivePlayConfig mPlayConfig;
    /**
     * Always the most recently created player; startPlay and setCacheStrategy act on it.
     */
    private TXLivePlayer mLivePlayer = null;
    /**
     * Written by each player's listener just before it forwards an event, so stopPlay knows which
     * player raised it.
     */
    private TXLivePlayer eventPlayer;
    private int mPlayType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
    private int mCurrentRenderMode;
    private int mCurrentRenderRotation;
    private boolean mHWDecode = true;
    private long mStartPlayTS = 0;
    private static final int CACHE_STRATEGY_FAST = 1;  //极速
    private static final int CACHE_STRATEGY_SMOOTH = 2;  //流畅
    private static final int CACHE_STRATEGY_AUTO = 3;  //自动
    private static final float CACHE_TIME_FAST = 1.0f;
    private static final float CACHE_TIME_SMOOTH = 5.0f;
    /**
     * Zero means no strategy has been applied to the current config yet.
     */
    private int mCacheStrategy = 0;
    private TXCloudVideoView mPlayerView;

    // TXLivePush
    private TXLivePusher mLivePusher;
    private TXLivePushConfig mLivePushConfig;
    private boolean mIsPushing;
    private Bitmap mWaterMarkBitmap;
    private boolean mFrontCamera = true;
    private boolean mIsUseCamera = false;
    private TXCloudVideoView mPusherView;
    /**
     * Used for the first push's resolution; startPush then sets it to 0.
     */
    private int mCurrentVideoResolution = 1;

    /**
     * 开始loading动画
     */
    private void startLoadingAnimation() {
        // Both animation methods expect the loading view's drawable to be an AnimationDrawable, or
        // the cast throws.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingView.getDrawable()).start();
        }
    }

    /**
     * 停止loading动画
     */
    private void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            ((AnimationDrawable) mLoadingView.getDrawable()).stop();
        }
    }

    /**
     * Uses mLivePlayer and mPlayConfig, so createPlayer must have set them first. The parameter
     * shadows the mPlayerView field.
     */
    private boolean startPlay(TXCloudVideoView mPlayerView, String playUrl) {

        mCurrentRenderMode = 1;
        mCurrentRenderRotation = 0;

        mLivePlayer.setPlayerView(mPlayerView);
        
        // Each player has its own listener. It names the player as the event's source and hands
        // the event on to onPlayEvent, so an end or disconnect stops the player that raised it.
        final TXLivePlayer player = mLivePlayer;
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                eventPlayer = player;
                CallOutActivity.this.onPlayEvent(event, param);
            }

            @Override
            public void onNetStatus(Bundle status) {
                CallOutActivity.this.onNetStatus(status);
            }
        });
        mLivePlayer.enableHardwareDecode(mHWDecode);

        mLivePlayer.setRenderRotation(mCurrentRenderRotation);
        mLivePlayer.setRenderMode(mCurrentRenderMode);
        // AEC and messages are switched on in the config, and the config is applied before
        // startPlay so they take effect for this stream. The method returns true whatever
        // startPlay does.
        mPlayConfig.enableAEC(true);
        mPlayConfig.setEnableMessage(true);
        mLivePlayer.setConfig(mPlayConfig);
        mLivePlayer.startPlay(playUrl, mPlayType);
        return true;
    }

    /**
     * Stops only the player that raised the event. Its tile stays in the container and in
     * playerHashMap, so onDestroy calls stopPlay on it again.
     */
    private void stopPlay() {

        stopLoadingAnimation();
        if (eventPlayer != null) {
            eventPlayer.stopRecord();
            eventPlayer.setPlayListener(null);
            eventPlayer.stopPlay(true);

        }
    }

    /**
     * The config is filled in first, then applied, then the preview starts, and only after that
     * does startPusher run. Any step moved after startPusher would miss the initial push.
     */
    private void startPush(String rtmpPushUrl, boolean isUseCamera) {
        mIsUseCamera = isUseCamera;
        mLivePusher.setPushListener(this);
        Bitmap bitmap = decodeResource(this.getResources(), R.drawable.pause_publish);
        mLivePushConfig.setPauseImg(bitmap);
        mLivePushConfig.setPauseImg(300, 5);
        mLivePushConfig.setPauseFlag(1);
        mLivePushConfig.setVideoResolution(mCurrentVideoResolution);
        mLivePusher.setMute(false);
        mLivePushConfig.setHomeOrientation(0);
        mLivePusher.setRenderRotation(90);
        mLivePusher.setMirror(false);
        mLivePushConfig.setWatermark(mWaterMarkBitmap, 0.02f, 0.05f, 0.2f);
        mLivePushConfig.setTouchFocus(true);
        mLivePushConfig.setEnableZoom(true);
        mLivePushConfig.enablePureAudioPush(false);
        mPusherView.setVisibility(View.VISIBLE);
        mLivePushConfig.enableAudioEarMonitoring(false);
        mLivePusher.setVideoQuality(1, true, false);
        mCurrentVideoResolution = 0;
        mLivePushConfig.setHardwareAcceleration(1);
        mLivePusher.setConfig(mLivePushConfig);
        mLivePusher.startCameraPreview(mPusherView);
        if (!mFrontCamera) {
            mLivePusher.switchCamera();
        }
        // A result of -5 returns early and leaves mIsPushing false; any other result marks the
        // pusher as running.
        int result = mLivePusher.startPusher(rtmpPushUrl.trim());
        if (result == -5) {
            return;
        }
        mIsPushing = true;
    }

    private void stopRTMPPush() {
        // mIsUseCamera decides whether the camera preview or screen capture is stopped;
        // createPusher always passes true.
        if (mIsUseCamera) {
            mLivePusher.stopCameraPreview(true);
        } else {
            mLivePusher.stopScreenCapture();
        }
        mLivePusher.setPushListener(null);
        mLivePusher.stopPusher();
        mPusherView.setVisibility(View.GONE);
        mLivePushConfig.setPauseImg(null);
        mIsPushing = false;
    }

    /**
     * FAST fixes the cache at 1 s, SMOOTH fixes it at 5 s with auto-adjust off, and AUTO lets it
     * float between 1 s and 5 s. Each case pushes the config to mLivePlayer right away.
     */
    public void setCacheStrategy(int nCacheStrategy) {
        if (mCacheStrategy == nCacheStrategy) return;
        mCacheStrategy = nCacheStrategy;
        switch (nCacheStrategy) {
            case CACHE_STRATEGY_FAST:
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_FAST);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            case CACHE_STRATEGY_SMOOTH:
                mPlayConfig.setAutoAdjustCacheTime(false);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            case CACHE_STRATEGY_AUTO:                                       // 自动模式不需要的调用 setCacheTime
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;
        }
    }


    //===========================================================================================

    @Override
    public void onResume() {
        super.onResume();
        // Paired with mPusherView.onPause in onStop; the view is null until the first onStart has
        // made the pusher.
        if (mPusherView != null) {
            mPusherView.onResume();
        }
        // Rings back on each resume until the call is answered or left: stopSound and cancel
        // clear waitTimer. Cancel, stopSound and onDestroy are what stop the sound.
        if (waitTimer != null) {
            // The "callout" flag is passed to AudioService each time the ring service is started.
            playservice.putExtra("flag", "callout");
            startService(playservice);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPusherView != null) {
            mPusherView.onPause();
        }
        // Clears every registered UILive, not only this screen's; onStart registers again.
        UIManager.uilivelist.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static call state in NewMainActivity so that another call can start.
        NewMainActivity.calltype = "callin";
        NewMainActivity.busy = 0;
        // Both timers are cancelled so a pending exitTalk or countdown tick does not run against a
        // torn-down screen.
        if(talktimeout!=null){
            talktimeout.cancel();talktimeout = null;
        }
        if(waitTimer!=null){
            waitTimer.cancel();waitTimer = null;
        }
        stopService(playservice);//播放音频资源释放
        stopRTMPPush();

        if (mPusherView != null) {
            mPusherView.onDestroy();
        }

        // Each remote tile gets its player stopped, its view destroyed and removed from the
        // container; the map is emptied afterwards.
        Iterator<TXCloudVideoView> it = playerHashMap.keySet().iterator();
        while (it.hasNext()) {
            TXCloudVideoView key = it.next();
            TXLivePlayer curTXLivePlayer = playerHashMap.get(key);
            curTXLivePlayer.stopPlay(true);
            key.onDestroy();
            playercontainer.removeView(key);
        }
        playerHashMap.clear();

        // This is the curTXLivePlayer field, not the loop's local variable of the same name.
        if(curTXLivePlayer!=null){
            curTXLivePlayer.stopPlay(true);
        }
        if(curTXCloudVideoView!=null){
            curTXCloudVideoView.onDestroy();
        }
        mPlayConfig = null;
        if (shengyuTimer != null) {
            shengyuTimer.cancel();
            shengyuTimer = null;
        }

    }



    /**
     * Sends a code 10003 join message carrying channelId and jointype "android". A JSON error is
     * swallowed, so nothing is sent.
     */
    public void joinChannel(String fromuser, String channelId) {
        try {
            JSONObject data = new JSONObject();
            data.put("ip", "127.0.0.1");
            data.put("addtime", Utils.getAddTime());
            data.put("msg", "加入频道");
            data.put("channelId", channelId);
            data.put("jointype", "android");
            JSONObject maps = new JSONObject();
            maps.put("data", data);
            maps.put("fromuser", fromuser);
            maps.put("code", 10003);
            SingnalService.getInstance().sendMessage(maps.toString());
        } catch (Exception e) {
        }
    }


    @Override
    public void exitLive(int code) {
        // The code argument is ignored; every exitLive leaves the chat the same way.
        SingnalService.getInstance().outExitChat(fromuser, channelId);
        finish();
    }

    @Override
    public void updateURL(String msg) {
        // Expects "data" (reparsed from its string form) holding "channelId", and a top-level
        // "fromuser" that names the remote stream. Parsing runs on the caller's thread, and the
        // tile is built on the main thread. For example, fromuser "abc" with channelId "xyz" plays
        // RTMP_PLAY_URL + "/abc", and equal values add no tile. Malformed input is swallowed.
        try {
            JSONObject root = new JSONObject(msg);
            JSONObject data = new JSONObject(root.get("data").toString());
            String playStream = root.get("fromuser").toString();
            String channelId = data.get("channelId").toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("MyService:========================playStream:" + playStream+"====channelId:" + channelId);
                    if(!playStream.equals(channelId)){
                        System.out.println("MyService:===========ok=============playStream:" + playStream+"========channelId:" + channelId);
                        createPlayer(UtilConstants.RTMP_PLAY_URL + "/" + playStream);
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Called from the wait and talk timer threads as well as directly, so finish can run off the
     * UI thread.
     */
    public void exitTalk(String fromuser, String channelId) {
        SingnalService.getInstance().outExitChat(fromuser, channelId);
        finish();
    }

    /**
     * The expiry is now plus ten minutes, in seconds taken as the first 10 digits of the
     * millisecond value, then written in hex. For example, 1234567890123 ms gives "1234567890" and
     * txTime "499602d2". txSecret is the MD5 of key, stream name and txTime joined in that order.
     */
    private static String getSafeUrl(String url, String streamName) {
        //推流防盗链KEY
        String key = "YOUR_PUSH_KEY";
        //推流的流名称 -- 区别于播放的流
        String stream = streamName;
        //计算过期时间：当前时间后10分钟
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        instance.add(Calendar.MINUTE, 10);
        long time = instance.getTimeInMillis();
        String time10 = time + "";
        // The first 10 characters equal whole seconds only while the millisecond value has 13
        // digits, and parseInt needs those seconds to fit in an int.
        String timestamp = time10.substring(0, 10);
        String txTime = Integer.toHexString(Integer.parseInt(timestamp));

        String input = new StringBuilder()
                .append(key)
                .append(stream)
                .append(txTime)
                .toString();
        String txSecret = MD5(input);
        return url + "/" + streamName + "?txSecret=" + txSecret
                + "&txTime=" + txTime;
    }

    /**
     * Returns 32 lowercase hex characters for the digest of s's bytes in the platform default
     * charset, or null if the digest cannot be computed.
     */
    public static final String MD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is widened to a sign-extended int, but the 0xf mask keeps just the high
                // nibble. For example, byte 0xA3 (-93) gives 'a' then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called when the call is answered. It stops the ring and the no-answer timer, then swaps the
     * waiting UI for the hang-up button and remaining-time display on the main thread. The type
     * argument is ignored.
     */
    @Override
    public void stopSound(int type) {
        if(waitTimer!=null){
            waitTimer.cancel();waitTimer = null;
        }
        stopService(playservice);
        handler.post(new Runnable() {
            @Override
            public void run() {
                tips.setVisibility(View.GONE);showshengyutime.setVisibility(View.VISIBLE);
                cancelbtn.setVisibility(View.GONE);hangupbtn.setVisibility(View.VISIBLE);
            }
        });

        // The countdown is created only once, so repeated calls do not restart it. It ticks every
        // 1000 ms from time 0, so the first display already shows TALK_TIME-1. When second reaches
        // 0 the call is left; the tick's text update is still posted.
        if(talktimeout==null){
            second = UtilConstants.TALK_TIME;
            talktimeout = new Timer();
            talktimeout.schedule(new TimerTask() {
                @Override
                public void run() {
                    second--;
                    if(second<=0){
                        exitTalk(fromuser,channelId);
                        finish();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shengyu.setText(Utils.formatTime(second));
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    @Override
    public void openLock() {

    }

    @Override
    public void receive() {

    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    @Override
    public void hangup(){
        SingnalService.getInstance().exitChat(fromuser, channelId, 4);
        finish();
    }
}
