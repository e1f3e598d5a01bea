/*
 * Runs the screen for an incoming call: the caller's stream plays full size, the local camera is
 * pushed to a signed RTMP address, and each extra stream announced through updateURL gets a small
 * tile. onCreate reads fromuser, channelId and uuid from the intent extras, and onStart builds the
 * media setup once: the full-size player, then the pusher, then a join message on a background
 * thread, then a countdown that ends the screen. mLivePlayer and mPlayConfig are overwritten by
 * every player creation, so startPlay and setCacheStrategy always act on the player made just
 * before them. Eight seconds after playback starts, a snapshot is saved and written to the guest
 * log. Hang-up, unlock and exit send signalling messages before finishing, and onDestroy stops
 * every player, the pusher and both timers.
 */
package com.mitaro.aidoor.live.txlive;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.mitaro.aidoor.model.GuestLog;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.utils.UtilConstants;
import com.mitaro.aidoor.utils.Utils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Serves as its own pusher listener and as the UILive target that UIManager holds, so hangup,
 * openLock, exitLive and updateURL can be called on it from outside the screen.
 */
public class CallInActivity extends AppCompatActivity implements ITXLivePushListener,
        ITXLivePlayListener, UILive {

    private static final String TAG = CallInActivity.class.getSimpleName();
    /**
     * Drives the once-a-second countdown. onStart replaces it with a fresh Timer, and onDestroy
     * cancels it.
     */
    private Timer shengyuTimer = new Timer();
    private Timer snapshotTimer;
    /**
     * Seconds left in the call. It is decremented on the timer thread and read on the UI thread to
     * draw the label.
     */
    private int seconds;
    private TXLivePushConfig mLivePushConfig;
    private TXLivePusher mLivePusher;
    private TextView shengyu;
    private String channelId;
    private String uuid;
    private String fromuser;
    private ImageView hangup;
    private ImageView openlock;
    private LinearLayout playercontainer;
    private LinearLayout curcontainer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen width and height are divided by wRatio and hRatio to size the small tiles for the
     * pusher and the extra players.
     */
    private int wRatio;
    private int hRatio;
    /**
     * Holds only the extra players made by createPlayer, keyed by their views, so onDestroy can
     * stop each one and remove its view. The full-size player is kept in curTXLivePlayer instead.
     */
    private HashMap<TXCloudVideoView, TXLivePlayer> playerHashMap = new HashMap<TXCloudVideoView, TXLivePlayer>();
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    private int mCurrentRenderMode;
    private int mCurrentRenderRotation;
    /**
     * Becomes true only after startPusher returns something other than -5, and false again in
     * stopRTMPPush.
     */
    private boolean mIsPushing;
    /**
     * A single shared thread, so signalling sends queued here run one after another and stay off
     * the UI thread.
     */
    public static ExecutorService es = Executors.newSingleThreadExecutor();
    private Bitmap mWaterMarkBitmap;
    private TXCloudVideoView mPusherView;
    private TXCloudVideoView mPlayerView;
    /**
     * Posts work from signalling callbacks onto the main thread, where views may be added.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    private TXLivePlayConfig mPlayConfig;
    private ImageView mLoadingView;
    private TXLivePlayer mLivePlayer = null;
    /**
     * Set by a player's own listener just before it forwards an event, so stopPlay knows which
     * player to stop.
     */
    private TXLivePlayer eventPlayer;
    private int mPlayType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
    private boolean mHWDecode = true;
    /**
     * The last cache strategy applied. Zero matches none of the three constants, so the next
     * setCacheStrategy call always takes effect.
     */
    private int mCacheStrategy = 0;
    private long mStartPlayTS = 0;

    /**
     * Values passed to setCacheStrategy. CACHE_TIME_FAST and CACHE_TIME_SMOOTH below are the cache
     * bounds in seconds that go with them.
     */
    private final static int CACHE_STRATEGY_FAST = 1;  //极速
    private final static int CACHE_STRATEGY_SMOOTH = 2;  //流畅
    private final static int CACHE_STRATEGY_AUTO = 3;  //自动

    private final static float CACHE_TIME_FAST = 1.0f;   //极速1秒
    private final static float CACHE_TIME_SMOOTH = 5.0f;   //流畅5秒



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as the call screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_callin);
        // Registered here and again in onStart, because onStop clears the whole UILive list.
        UIManager.put("CallingActivity",this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Landscape tiles are a quarter of the width and a third of the height. Portrait tiles are
        // a third of the width and an eighth of the height, so a 1080x1920 portrait screen gives
        // 360x240 tiles.
        if(screenWidth>screenHeight){
            wRatio = 4;
            hRatio = 3;
        }else{
            wRatio = 3;
            hRatio = 8;
        }

        Intent fromintent = getIntent();
        Bundle bundle = fromintent.getExtras();
        fromuser = bundle.getString("fromuser");
        channelId = bundle.getString("channelId");
        uuid = bundle.getString("uuid");
        System.out.println("java:==============" + fromuser + "=====================" + channelId);
        // init needs channelId, so it must run after the extras have been read.
        init();
    }



    /**
     * Wires up the views and buttons only. No media is created until onStart.
     */
    public void init(){
        playercontainer = findViewById(R.id.playcontainer);
        curcontainer = findViewById(R.id.curcontainer);
        shengyu = findViewById(R.id.shengyutime);
        hangup = findViewById(R.id.hangup);
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the exit notice before finish so the other side learns of the hang-up.
                // onDestroy then releases the media.
                SingnalService.getInstance().exitChat(fromuser, channelId, 4);//挂断
                finish();
            }
        });
        openlock = findViewById(R.id.openbtn);
        openlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOpenLock();
            }
        });

        // channel ids containing "_" cannot be unlocked from here
        if(channelId.contains("_")){
            openlock.setVisibility(View.GONE);
        }else{
            openlock.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Puts the local camera preview into a small tile in playercontainer and starts pushing to
     * pushurl. Because mIsPushing starts false, the first call always pushes.
     */
    public void createPusher(String pushurl){

        System.out.println("java:=================开流推流");
        System.out.println("java:=================pushurl:"+pushurl);
        mLivePusher = new TXLivePusher(this);
        mLivePushConfig = new TXLivePushConfig();
        mLivePushConfig.setVideoEncodeGop(5);
        mLivePusher.setConfig(mLivePushConfig);

        // The logo is decoded at its own density and kept so startPush can draw it as the
        // watermark.
        mWaterMarkBitmap = decodeResource(getResources(), R.drawable.logo);

        mPusherView = new TXCloudVideoView(this);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth/wRatio, screenHeight/hRatio);
        params2.setMargins(10, 10, 10, 10);
        mPusherView.setPadding(5,5,5,5);
        playercontainer.addView(mPusherView, params2);

        if(!mIsPushing){
            startPush(pushurl,true);
        }else{
            stopRTMPPush();
        }

    }
    private TXCloudVideoView curTXCloudVideoView;
    private TXLivePlayer curTXLivePlayer;
    /**
     * Plays the caller's stream in curcontainer at full size and keeps the view and player in the
     * cur fields, which is how onDestroy finds them, since they never enter playerHashMap.
     */
    public void createCurPlayer(String playurl){
        mPlayConfig = new TXLivePlayConfig();
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setVolume(80);
        TXCloudVideoView videoView = new TXCloudVideoView(this);
        mPlayerView = videoView;
        curTXCloudVideoView = mPlayerView;
        curTXLivePlayer = mLivePlayer;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        videoView.setPadding(0,0,0,0);
        curcontainer.addView(videoView, params);


        mLoadingView = findViewById(R.id.loadingImageView);

        // This applies only when mCacheStrategy is not already the auto value.
        setCacheStrategy(CACHE_STRATEGY_AUTO);

        startPlay(videoView,playurl);

        // take a snapshot of the caller after 8 seconds and store it in the guest log
        snapshotTimer = new Timer();
        snapshotTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                curTXLivePlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
                    @Override
                    public void onSnapshot(Bitmap bmp) {

                        // The image is named after the call uuid, and the guest log stores only
                        // that file name, not the full path.
                        String fileName = Environment.getExternalStorageDirectory() + "/Pictures/" + uuid + ".jpg";
                        try {

                            FileOutputStream bosp = new FileOutputStream(new File(fileName));
                            try {
                                bmp.compress(Bitmap.CompressFormat.JPEG,90,bosp);
                                bosp.flush();
                            } finally {
                                bosp.close();
                            }
                            GuestLog guestlog = new GuestLog();
                            guestlog.setImgurl(uuid + ".jpg");
                            guestlog.setStatus("正常");
                            guestlog.setUuid(uuid);
                            guestlog.setAddtime(Utils.getAddTime());
                            // Runs inside the snapshot callback. Any failure in writing the file
                            // or updating the log is caught and printed, so the call goes on
                            // either way.
                            new LogHelper(CallInActivity.this).update(guestlog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }, 8000);

    }
    /**
     * Adds a small tile for one more stream and records the view-player pair for cleanup. Each
     * call makes a new player and config and leaves the earlier ones running.
     */
    public void createPlayer(String playurl){
        mPlayConfig = new TXLivePlayConfig();
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setVolume(80);
        TXCloudVideoView videoView = new TXCloudVideoView(this);
        mPlayerView = videoView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/wRatio, screenHeight/hRatio);
        params.setMargins(10, 10, 10, 10);
        videoView.setPadding(5,5,5,5);
        playercontainer.addView(videoView, params);
        playerHashMap.put(videoView, mLivePlayer);


        mLoadingView = findViewById(R.id.loadingImageView);

        // The new config has no strategy applied yet.
        mCacheStrategy = 0;
        setCacheStrategy(CACHE_STRATEGY_AUTO);

        startPlay(videoView,playurl);

    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStop empties the UILive list, so the screen registers again whenever it comes back.
        UIManager.put("CallingActivity",this);
        // Players, pusher, join and countdown are set up once. A return to the foreground keeps
        // the call going as it is.
        if (mLivePusher != null) {
            return;
        }
        // The full-size player reads the stream named after the channel.
        String curplayurl = UtilConstants.RTMP_PLAY_URL+"/"+channelId;
        createCurPlayer(curplayurl);
        // The push goes out under fromuser's stream name, signed by getSafeUrl.
        String pushUrl = getSafeUrl(UtilConstants.RTMP_PUSH_URL,fromuser);
        createPusher(pushUrl);

        // Queued after the player and pusher are created, so the join is announced once media has
        // started.
        es.execute(new Runnable() {
            public void run() {
                joinChannel(fromuser, channelId);
            }
        });

        // 90 second countdown, the call ends when it runs out
        seconds = UtilConstants.TALK_TIME;
        shengyuTimer = new Timer();
        // With a zero delay the first tick runs at once and decrements straight away. If TALK_TIME
        // were 90, the label would first show 89.
        shengyuTimer.schedule(new TimerTask() {
            public void run() {
                seconds--;
                // finish is called from the timer thread, and the label update below is still
                // posted once more.
                if(seconds<=0){
                    finish();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Values below ten get a leading zero, so 7 shows as "07秒".
                        shengyu.setText((seconds<10?"0":"")+seconds+"秒");
                    }
                });
            }
        }, 0, 1000);
    }


    @Override
    public void onPushEvent(int event, Bundle bundle) {
        // Hiding the preview and turning on pure audio keeps the push going without video.
        if (event == -1307 || event == -1313
                || event == -1301 || event == -1302)
        {
            // fall back to audio only
            mPusherView.setVisibility(View.GONE);

            mLivePushConfig.enablePureAudioPush(true);
            mLivePusher.setConfig(mLivePushConfig);
        }
        else if (event == 1103) {
            // hardware encoding failed, switch to software encoding
            mLivePushConfig.setHardwareAcceleration(0);
            mLivePusher.setConfig(mLivePushConfig);
        }
        else if (event == 1005) {
            // For these events the bundle's EVT_PARAM1 and EVT_PARAM2 carry the values that are
            // logged.
            Log.d(TAG, "change resolution to " + bundle.getInt("EVT_PARAM2") + ", bitrate to" + bundle.getInt("EVT_PARAM1"));
        }
        else if (event == 1006) {
            Log.d(TAG, "change bitrate to" + bundle.getInt("EVT_PARAM1"));
        }else if(event==1101){
            System.out.println("网络繁忙");
        }
    }

    /**
     * Reached through each player's own listener in startPlay, so eventPlayer already names the
     * sender.
     */
    @Override
    public void onPlayEvent(int event, Bundle bundle) {

        String msg = bundle.getString("EVT_MSG");
        System.out.println("java========onPlayEvent:"+msg);
        String playEventLog = "receive event: " + event + ", " + bundle.getString("EVT_PLAY_NAME");
        Log.d(TAG, playEventLog);
        // Ends the loading animation and logs the time since mStartPlayTS under the AutoMonitor
        // tag.
        if (event == 2004) {
            stopLoadingAnimation();
            Log.d("AutoMonitor", "PlayFirstRender,cost=" + (System.currentTimeMillis() - mStartPlayTS));
        }
        else if (event == -2301 || event == 2006) {
            // stopPlay acts on eventPlayer, the player that raised the event.
            stopPlay();
        }
        else if (event == 2007){
            // loading: nothing to do
        }
        else if (event == 2003){
            stopLoadingAnimation();
        }
        else if (event == 2009) {
            Log.d(TAG, "size " + bundle.getInt("EVT_PARAM1") + "x" + bundle.getInt("EVT_PARAM2"));
        }
        else if (event == 2012){
            if(bundle == null) {
                return;
            }
            byte[] data = bundle.getByteArray("EVT_GET_MSG");
            // Returns early when the message payload is missing or empty.
            if(data == null || data.length <= 0) {
                return;
            }
            try {
                String msg2 = new String(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting inTargetDensity to the resource's own density stops BitmapFactory from scaling the
     * image to the screen density, so the bitmap keeps its stored pixel size.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }
    private void startLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable)mLoadingView.getDrawable()).start();
        }
    }

    private void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            ((AnimationDrawable)mLoadingView.getDrawable()).stop();
        }
    }

    /**
     * Works on the mLivePlayer and mPlayConfig fields, so the caller must create both just before.
     * It always returns true, whatever startPlay on the player does.
     */
    private boolean startPlay(TXCloudVideoView videoView, String playurl) {
        mCurrentRenderMode = 1;
        mCurrentRenderRotation = 0;
        mLivePlayer.setPlayerView(videoView);
        // Each player has its own listener. It names the player as the event's source and hands
        // the event on to onPlayEvent, so an end or disconnect stops the player that raised it.
        final TXLivePlayer player = mLivePlayer;
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                eventPlayer = player;
                CallInActivity.this.onPlayEvent(event, param);
            }

            @Override
            public void onNetStatus(Bundle status) {
                CallInActivity.this.onNetStatus(status);
            }
        });
        mLivePlayer.enableHardwareDecode(mHWDecode);
        mLivePlayer.setRenderRotation(mCurrentRenderRotation);
        mLivePlayer.setRenderMode(mCurrentRenderMode);

        mPlayConfig.enableAEC(true);
        mPlayConfig.setEnableMessage(true);

        // The config is set again after AEC and messages are enabled, so these flags reach the
        // player together with the cache settings.
        mLivePlayer.setConfig(mPlayConfig);


        mLivePlayer.startPlay(playurl, mPlayType);
        return true;
    }

    /**
     * Stops only the player that raised the last event and detaches its listener so it sends no
     * more events. Its view stays in the layout.
     */
    private void stopPlay() {
        stopLoadingAnimation();
        if (eventPlayer != null) {
            eventPlayer.stopRecord();
            eventPlayer.setPlayListener(null);
            eventPlayer.stopPlay(true);

        }
    }

    private void startPush(String pushUrl,boolean camera) {
        // Remembered so stopRTMPPush knows whether to stop a camera preview or a screen capture.
        mIsUseCamera = camera;


        mLivePusher.setPushListener(this);

        Bitmap bmp = decodeResource(getResources(), R.drawable.pause_publish);
        mLivePushConfig.setPauseImg(bmp);
        mLivePushConfig.setPauseImg(300, 5);
        mLivePushConfig.setPauseFlag(1);


        // The first push uses the initial value of 1. The field is then set to 0, so any later
        // push in this activity uses 0.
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

        // 0：软件编码   1：硬件编码
        mLivePushConfig.setHardwareAcceleration(1);

        // All config changes above take effect only once setConfig runs, which is before the
        // preview starts.
        mLivePusher.setConfig(mLivePushConfig);

        // The preview must be running in mPusherView before startPusher. A return of -5 leaves
        // mIsPushing false.
        mLivePusher.startCameraPreview(mPusherView);


        // switch camera to back before starting pusher
        if(!mFrontCamera) {
            mLivePusher.switchCamera();
        }

        int ret = mLivePusher.startPusher(pushUrl.trim());
        if ( ret  == -5) {
            return;
        }
        mIsPushing = true;
    }

    private boolean mIsUseCamera = false;
    /**
     * Undoes startPush: it stops the capture source chosen by mIsUseCamera, detaches the listener,
     * stops the push and hides the tile.
     */
    private void stopRTMPPush() {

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
     * This does nothing when the strategy equals the last one applied. mCacheStrategy starts at 0,
     * and createPlayer sets it back to 0 for each new config, so the first call for a config
     * always applies. Both mPlayConfig and mLivePlayer must already exist.
     */
    public void setCacheStrategy(int nCacheStrategy) {
        if (mCacheStrategy == nCacheStrategy) {
            return;
        }

        mCacheStrategy = nCacheStrategy;
        // AUTO lets the cache move between 1 and 5 seconds. FAST pins both bounds at 1 second, and
        // SMOOTH turns auto adjustment off with both bounds at 5. Any other value is stored in
        // mCacheStrategy but changes nothing.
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

            case CACHE_STRATEGY_AUTO:
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pusher view exists only after onStart has run once, hence the null check.
        if (mPusherView != null) {
            mPusherView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This empties the whole shared list, not just this activity's entry. onStart puts it
        // back.
        UIManager.uilivelist.clear();

        if (mPusherView != null) {
            mPusherView.onPause();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewMainActivity.calltype = "callin";
        NewMainActivity.busy = 0;
        stopRTMPPush();

        if(mPusherView != null) {
            mPusherView.onDestroy();
        }
        // Each player is stopped before its view is destroyed and removed from the layout.
        for(TXCloudVideoView videoView :playerHashMap.keySet()){
            playerHashMap.get(videoView).stopPlay(true);
            videoView.onDestroy();
            playercontainer.removeView(videoView);
        }
        playerHashMap.clear();

        if(curTXLivePlayer!=null){
            curTXLivePlayer.stopPlay(true);
        }
        if(curTXCloudVideoView!=null) {
            curTXCloudVideoView.onDestroy();
        }
        mPlayConfig = null;
        if(shengyuTimer!=null) {
            shengyuTimer.cancel();
            shengyuTimer = null;
        }
        if(snapshotTimer!=null) {
            snapshotTimer.cancel();
            snapshotTimer = null;
        }
    }

    /**
     * Sends a code 10003 message whose data holds the channel, a timestamp and a join type. Any
     * JSON or send failure is swallowed, so the join may silently not be sent.
     */
    public void joinChannel(String fromuser,String toroom){
        try{
            JSONObject datajson = new JSONObject();
            datajson.put("ip", "127.0.0.1");
            datajson.put("addtime", Utils.getAddTime());
            datajson.put("msg", "加入频道");
            datajson.put("channelId",toroom);
            datajson.put("jointype","wx");

            JSONObject json = new JSONObject();
            json.put("data", datajson);
            json.put("fromuser",fromuser);
            json.put("code", 10003);
            System.out.println("MyService:==============joinChannel:" + json);
            SingnalService.getInstance().sendMessage(json.toString());
        }catch(Exception ex){
        }
    }

    @Override
    public void exitLive(int code) {
        SingnalService.getInstance().exitChat(fromuser, channelId, 3);//退出消息
        finish();
    }

    /**
     * mCurrentVideoResolution is the resolution used by the next startPush. mFrontCamera stays
     * true, so startPush never switches cameras.
     */
    private int mCurrentVideoResolution = 1;
    private boolean mFrontCamera = true;


    @Override
    public void updateURL(String playurl) {
        System.out.println("java:========================updateURL:"+playurl);
        try{
            JSONObject json  = new JSONObject(playurl);
            JSONObject datajson = new JSONObject(json.get("data").toString());
            final String playStream = json.get("fromuser").toString();
            final String streamChannelId = datajson.get("channelId").toString();
            handler.post(new Runnable() {
                public void run() {
                    // A stream whose name equals the channel id is skipped, since the full-size
                    // player already plays that stream.
                    if(!playStream.equals(streamChannelId)) {
                        String playurl = UtilConstants.RTMP_PLAY_URL+"/"+playStream;
                        createPlayer(playurl);
                    }
                }
            });

        }catch(Exception ex){

        }
    }

    /**
     * Builds path?txSecret=...&txTime=..., where txTime is the expiry in epoch seconds, written in
     * hex.
     */
    private static String getSafeUrl(String playiface,String channelname){

        // the signature is valid for 10 minutes
        Calendar cd = Calendar.getInstance();
        cd.setTime(new Date());
        cd.add(Calendar.MINUTE, 10);

        String t1 = ""+cd.getTimeInMillis();

        // The first ten digits of a thirteen-digit millisecond count are the seconds. For
        // 1234567890123 this gives 1234567890, which is 499602d2 in hex.
        int txtime = Integer.parseInt(t1.substring(0, 10));
        String path = playiface+"/"+channelname;
        String txsecretstr="";


        String txtimeStr = Integer.toHexString(txtime);
        // The hash input is the fixed key, then the stream name, then the hex time, in that order.
        txsecretstr = MD5("YOUR_PUSH_KEY" + channelname + txtimeStr);
        System.out.println("java:============="+path+"?txSecret="+txsecretstr+"&txTime="+txtimeStr);
        return path+"?txSecret="+txsecretstr+"&txTime="+txtimeStr;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or null if hashing throws.
     */
    public final static String MD5(String s) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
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
                // The mask after the shift drops the sign bits, so a byte of 0xA3 (which is -93)
                // gives 'a' and then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void openLock() {
        doOpenLock();
    }

    @Override
    public void hangup() {
        SingnalService.getInstance().exitChat(fromuser, channelId, 4);//挂断
        finish();
    }

    /**
     * Sends a code 10004 message addressed to channelId, then an exit with reason 5, then closes
     * the screen. A JSON failure skips all three steps, and only the toast remains.
     */
    public void doOpenLock() {
        Toast.makeText(getApplicationContext(),"发送开锁指令",Toast.LENGTH_SHORT).show();
        try{
            JSONObject datajson = new JSONObject();
            datajson.put("ip", "127.0.0.1");
            datajson.put("addtime", Utils.getAddTime());
            datajson.put("msg", "发送开锁指令");
            JSONObject json = new JSONObject();
            json.put("data", datajson);
            json.put("touser",channelId);
            json.put("fromuser",fromuser);
            json.put("code", 10004);
            SingnalService.getInstance().sendMessage(json.toString());
            SingnalService.getInstance().exitChat(fromuser, channelId,5);
            finish();
        }catch(Exception ex){

        }
    }

    @Override
    public void stopSound(int time) {

    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    @Override
    public void receive() {

    }
}
