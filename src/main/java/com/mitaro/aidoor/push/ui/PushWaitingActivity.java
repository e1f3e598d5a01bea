/*
 * Shows an incoming-call waiting screen over the lock screen, started with "touser" and
 * "channelId" extras. onStart rings, arms a timer that hangs up after UtilConstants.WAITING_TIME
 * and loads a web page into the WebView. Tapping OK opens the signalling connection with this
 * activity as its Msgcallback, and replies arrive in callbackToUI. A code 10000 reply with err 0
 * records a guest log row and hands off to CallInActivity. Cancel, the timer and the handoff each
 * finish the activity, and onStop stops the ring and disarms the timer.
 */
package com.mitaro.aidoor.push.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.callback.Msgcallback;
import com.mitaro.aidoor.callback.UIManager;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.live.txlive.CallInActivity;
import com.mitaro.aidoor.model.GuestLog;
import com.mitaro.aidoor.push.calback.PushService;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.thread.DelLogThread;
import com.mitaro.aidoor.utils.UtilConstants;
import com.mitaro.aidoor.utils.Utils;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class PushWaitingActivity extends AppCompatActivity implements OnClickListener,Msgcallback {

	/**
	 * Peer id read from the "touser" extra; it is used both as the last path segment of the
	 * signalling URI and in exitChat.
	 */
	private  String fromuser;
	private  String channelId;
	private ImageView okbtn;
	private ImageView cancelbtn;
	private Timer timeout;
	private  String uuid;
	/**
	 * Blocks a second connect while one is pending: OK clears it before connecting, and every
	 * reply in callbackToUI sets it again.
	 */
	private boolean isok=true;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushwaiting);
		// Lets the screen turn on, stay on, show over the keyguard and dismiss it, so the call can
		// be answered on a locked device.
		this.getWindow()
		.addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//启动线程清理日志
		new DelLogThread(this).start();
		cancelbtn =(ImageView)findViewById(R.id.cancelbtn);
		okbtn=(ImageView)findViewById(R.id.okbtn);
		cancelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		// The starting intent must carry extras; getString gives null for a key that was not put.
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		fromuser=bundle.getString("touser");
		channelId=bundle.getString("channelId");
		System.out.println("PushWaitingActivity:====="+fromuser+"============"+channelId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		findViewById(R.id.waitting).setKeepScreenOn(true);
		// init runs before playRing on every start, and onStop stops the ring again.
		PushService.getInstance().init(this);
		PushService.getInstance().playRing();
		// A new Timer is armed on each start and onStop cancels it, so only the visible screen can
		// time out. When it fires, it sends the same exitChat as Cancel and closes the screen.
		timeout=new Timer();
		timeout.schedule(new TimerTask() {
			@Override
			public void run() {
				SingnalService.getInstance().exitChat(fromuser, channelId, 1);
				finish();
			}
		}, UtilConstants.WAITING_TIME);
		webView=(WebView)findViewById(R.id.webView);
		try {
			// If this or any later step throws, for example on a missing "uid", the catch below
			// drops the error and the rest of the web view setup is skipped.
			String uid=MyApplication.users.getString("uid");
			webView.loadUrl("http://app.vendor.example/api/ad/myad.php?uid="+uid);
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			WebSettings webSeting = webView.getSettings();
		    webSeting.setJavaScriptEnabled(true);
		    webSeting.setAppCacheEnabled(true);
		    webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		    webSeting.setDomStorageEnabled(true);
			 // setWebViewClient keeps only the latest client, so this one is in effect; it keeps
			 // every navigation inside the view by loading the URL itself and returning true.
			 webView.setWebViewClient(new WebViewClient() {
				
			    @Override
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			    }

			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        view.loadUrl(url);
			        return true;
			    }

			    @Override
			    public void onReceivedError(WebView view, int errorCode,
			                                String description, String failingUrl) {
			    }

			});
		    webView.setWebChromeClient(new WebChromeClient() {
			    @Override
			    public void onProgressChanged(WebView view, int newProgress) {
			        super.onProgressChanged(view, newProgress);
			    }
			});
		} catch (Exception e) {
		}
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.okbtn:
			// An empty channel or user makes OK do nothing.
			if(!"".equals(channelId) && !"".equals(fromuser))
			{
				if(isok){
					isok=false;
					// this is passed as the config callback, so signalling replies are delivered
					// to callbackToUI.
					URI uri = URI.create("wss://live.vendor.example:8443/signalling/"+ fromuser);
					SingnalService.getInstance().setConfig(this,uri);
					SingnalService.getInstance().connect();
				}
			}
			break;
		case R.id.cancelbtn:
			SingnalService.getInstance().exitChat(fromuser, channelId, 1);
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void callbackToUI(String json) {
		// Set on any reply, even one that fails to parse, so OK can connect again afterwards.
		isok=true;
		try {
			JSONObject o = new JSONObject(json);
			// A reply must be JSON with a numeric "code" and a "data" object. "data" is parsed
			// before the switch, so a reply without it is dropped silently whatever its code.
			int code = Integer.valueOf(o.get("code").toString());
			JSONObject dataObject = new JSONObject(o.get("data").toString());
			switch (code) {
			case 10000:
				// Only err 0 goes on to Calling; any other err leaves the screen waiting.
				int err = Integer.valueOf(dataObject.get("err").toString());
				if (err == 0) {
					Calling();
				}
				break;
			case 10003:
				// The whole reply is forwarded as text to UIManager under the key
				// "CallingActivity".
				UIManager.updateRtmpURL("CallingActivity", o.toString());
				break;
			case 10004:
				break;
			case 10005:
				UIManager.exitUILive(1);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			
		}
		
	}
	public void Calling(){
		if(!"".equals(fromuser) && !"".equals(channelId)){
			// A fresh UUID keys the log row and names its image, as "<uuid>.jpg". The same id goes
			// to CallInActivity, and LogHelper.update matches rows by this uuid.
			String uuid=UUID.randomUUID().toString();
			GuestLog log=new GuestLog();
			log.setTitle("访客");
			log.setImgurl(uuid+".jpg");
			log.setStatus("等待");
			log.setUuid(uuid);
			log.setAddtime(Utils.getAddTime());
			new LogHelper(PushWaitingActivity.this).add(log);
			Intent intent=new Intent(getApplicationContext(),CallInActivity.class);
			intent.putExtra("fromuser", fromuser);
			intent.putExtra("channelId", channelId);
			intent.putExtra("uuid", uuid);
			startActivity(intent);
			//关闭当前页面
			finish();
		}
	
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen for any reason stops the ring and disarms the timer, so a hidden
		// screen never sends exitChat later.
		PushService.getInstance().stopRing();
		if(timeout != null){  
			timeout.cancel();
			timeout=null;
	    }
			
	}
	

}
