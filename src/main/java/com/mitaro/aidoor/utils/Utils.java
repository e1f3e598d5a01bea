/*
 * Static helpers for an Android app: posting call notifications, building custom dialogs inside
 * AlertDialog windows, network lookups (local and public IP, weather text, MAC-based machine
 * code), a raw-socket JSON sender with a matching brace-counting reader helper, and small
 * formatters for time, hex and strings. The methods are mostly independent. Their shared state is
 * the static ActivityManager field, which getTopTask writes, and the louyulist/devicelist
 * collections, which getJson rebuilds. Each dialog builder calls show() before setting the window
 * content, then hands buttons or views back so callers can attach their own actions. Network calls
 * block the calling thread, except captureView, which posts asynchronously through OkHttp. Most
 * methods absorb failures by returning an empty string, null or nothing.
 */
package com.mitaro.aidoor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.push.GotoActivity;
import com.mitaro.aidoor.service.MyApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	/**
	 * Overwritten with the system ActivityManager on every getTopTask call; nothing else here
	 * assigns it.
	 */
	protected static ActivityManager mActivityManager;
	
	/**
	 * Returns the number of whole days in a millisecond span as a string, truncating toward zero:
	 * 90,000,000 ms gives "1" and 86,399,999 ms gives "0".
	 */
	public static String formatDuring(long mss) {
		 return String.valueOf((mss / (1000 * 60 * 60 * 24)));
	}
	
	/**
	 * Reads all five fields before building anything, so if any field is missing, getString
	 * throws, the catch swallows it and no notification is posted.
	 */
	public static void pushNotification(Context context, JSONObject jsonObj){
		try{
			String touser=jsonObj.getString("touser");
			String channelId=jsonObj.getString("channelId");
			String sendtime=jsonObj.getString("sendtime");
			String validtime=jsonObj.getString("validtime");
			String alias=jsonObj.getString("alias");
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(
					Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, GotoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("touser", touser);
			intent.putExtra("channelId", channelId);
			intent.putExtra("sendtime", sendtime);
			intent.putExtra("validtime", validtime);
			// The request code 1001 and target are the same for every call, so with
			// FLAG_UPDATE_CURRENT each call updates one shared PendingIntent's extras, and tapping
			// any earlier notification delivers the latest call's values.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			String channel_id="com_mitaro_aidoor";
			Notification notification=new NotificationCompat.Builder(context, channel_id)
			.setContentTitle("云对讲提醒")
			.setContentText("亲爱的主人，"+alias+"呼入！")
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(pendingIntent)
			.setAutoCancel(true)
			.build();
			//***如果需要定义提示声音
			Uri uri=Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.alert);
			// On Android O and later a notification is only shown on an existing channel, so the
			// channel (with the custom sound, since channels own their sound) is created before
			// notify; re-creating an existing channel id leaves its sound unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(channel_id, "示例音视频推送", NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT); 
				notificationManager.createNotificationChannel(notificationChannel);
			}
			// The id falls in 1,000,000..1,999,998 (random() * 999,999 truncates to 0..999,998),
			// so successive calls almost never replace each other's notification.
			notificationManager.notify((int)(Math.random()*999999)+1000000, notification);
		}catch(Exception ex){
			
		}
	}
	
	/**
	* 通过包名和类名来判断当前界面是否处于顶层（也就是说是否是正在显示的界面）
	* 
	* @param runningTaskInfo
	*            一个ActivityManager.RunningTaskInfo对象
	* @param packageName
	*            包名
	* @param className
	*            完整类名
	* @return true 是当前显示界面
	*/
	public static boolean isTopActivity(RunningTaskInfo runningTaskInfo,
		String packageName, String className) {
	// A null task yields false, so callers can pass getTopTask's result directly.
	if (runningTaskInfo != null) {
		ComponentName topActivity = runningTaskInfo.topActivity;
		if (topActivity.getPackageName().equals(packageName)
				&& topActivity.getClassName().equals(className)) {
			return true;
		}
	}
	return false;
}
	
	public static RunningTaskInfo getTopTask(Context context) {
		mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the most recent, so index 0 is the only candidate.
		List<ActivityManager.RunningTaskInfo> appTask = mActivityManager
				.getRunningTasks(1);
		if (null != appTask && !appTask.isEmpty()) {
			return appTask.get(0);
		}
		return null;
	}

	/**
	 * Treats the int as little-endian, lowest byte first, as WifiInfo stores it: 0x0101A8C0 gives
	 * 192.168.1.1.
	 */
	public static String int2ip(int IpInt) {
		int i1 = (IpInt) & 0xFF;
		int i2 = (IpInt >> 8) & 0xFF;
		int i3 = (IpInt >> 16) & 0xFF;
		int i4 = (IpInt >> 24) & 0xFF;
		return i1 + "." + i2 + "." + i3 + "." + i4;
	}

	public static String getLocalIpAddress(Context cont) {
		try {
			WifiManager wifiManager = (WifiManager) cont
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int i = wifiInfo.getIpAddress();
			return int2ip(i);
		} catch (Exception ex) {
			// On failure this returns a readable error message plus the exception text, not an
			// address, so callers cannot rely on the result parsing as an IP.
			return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
		}

	}

	// 读取指定地址返回内容的前30个字节
	public static String getIP(String url) {
		// Stays empty on a non-200 status or any exception, so the caller gets "" instead of an
		// error.
		String byGetMethod = "";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestProperty("User-Agent", "");
			int responseCode = connection.getResponseCode();
			System.out.println("javasound===============CCC:" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				byte[] bytes = new byte[30];
				InputStream inputStream = connection.getInputStream();
				// A single read of at most 30 bytes; a longer body is cut short.
				int len = inputStream.read(bytes);
				byGetMethod = new String(bytes, 0, len);
			}
			System.out.println("javasound===============BBB:" + byGetMethod);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("javasound===========AAAA====" + ex.getMessage());
		}
		return byGetMethod.trim();
	}

	/**
	 * Joins whichever identifiers are available, in a fixed order, appends a constant salt and
	 * returns the uppercase MD5 hex, so the same device data always gives the same 32-character
	 * code.
	 */
	public static String getMachineCode(ContentResolver cr) {
		StringBuffer sb = new StringBuffer();
		try {
			// A missing identifier is simply left out rather than written as "null", so the input
			// string changes when an interface disappears.
			String serialNum = android.os.Build.SERIAL;
			String android_Id = Settings.Secure.getString(cr,
					Settings.Secure.ANDROID_ID);
			String etherMac = getNewMac("eth0");
			String p2pMac=getNewMac("p2p0");
			String wlanMac = getNewMac("wlan0");
			if (serialNum != null) {
				sb.append(serialNum);
			}
			if (android_Id != null) {
				sb.append(android_Id);
			}
			if (etherMac != null) {
				sb.append(etherMac);
			}
			if (p2pMac != null) {
				sb.append(p2pMac);
			}
			if (wlanMac != null) {
				sb.append(wlanMac);
			}
			sb.append("MACHINE_CODE_SALT");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return MD5(sb.toString()).toUpperCase();
	}

	// 获取指定网卡的MAC地址
	public static String getNewMac(String interfaceName)  {
		try {
		// Returns on the first interface whose name matches case-insensitively and has a hardware
		// address; null if none does or enumeration fails.
		List<NetworkInterface> interfaces = Collections
				.list(NetworkInterface.getNetworkInterfaces());
		for (NetworkInterface networkInterface : interfaces) {
			if (!networkInterface.getName()
					.equalsIgnoreCase(interfaceName)) {
				continue;
			}
			byte[] macBytes = networkInterface.getHardwareAddress();
			if (macBytes == null) {
				continue;
			}
			StringBuilder mac = new StringBuilder();
			for (int j = 0; j < macBytes.length; j++) {
				// %02X on a byte prints it as two unsigned hex digits, so bytes {0x0A, 0xFF}
				// become "0A:FF:" before the trailing colon is removed.
				mac.append(String
						.format("%02X:", macBytes[j]));
			}
			if (mac.length() > 0) {
				mac.deleteCharAt(mac.length() - 1);
			}
			return mac.toString();
		}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns "city  weather/temperature℃" built from the JSON reply, or "" on timeout, network or
	 * parse failure.
	 */
	public static String getTodayWeather(String ip) {
		String weatherInfo = "";
		String url = " http://tianqiapi.com/api?version=v6&appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET&ip="
				+ ip;
		try {
			URL url2 = new URL(url);
			URLConnection conn = url2.openConnection();
			// Only the connect step is limited to one second; reading the body has no timeout set
			// here.
			conn.setConnectTimeout(1000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			String json = builder.toString();
			JSONObject obj = new JSONObject(json);
			System.out.println("javasound:======" + obj.getString("wea_img"));
			weatherInfo = obj.getString("city") + "  " + obj.getString("wea")
					+ "/" + obj.getString("tem") + "℃";
		} catch (Exception ex) {
			System.out.println("javasound:======" + ex.getMessage());
			System.out.println("连接超时");
		}

		return weatherInfo;
	}

	/**
	 * Prints every line it scans, then returns the text after the first colon of the first line
	 * containing "Serial" (untrimmed, so the leading space is kept); null if none is found or
	 * reading fails.
	 */
	public static String getCpuName() {
		try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String text = "";
			while ((text = br.readLine()) != null) {
				System.out.println("MyService:==========" + text);
				if (text.contains("Serial")) {
					return text.split(":")[1];
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/**
	 * 消息之间没有分隔符：返回text中第一个完整JSON对象结束的位置（按字符串外的括号计数），未收完时返回0
	 */
	public static int objectEnd(CharSequence text) {
		// depth counts unquoted braces; inString and escaped make braces inside string values, and
		// escaped quotes, leave the count unchanged.
		int depth = 0;
		boolean inString = false, escaped = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (escaped) {
				escaped = false;
			} else if (inString) {
				// A backslash inside a string marks the next character as escaped, so \" does not
				// end the string.
				escaped = c == '\\';
				inString = c != '"';
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return i + 1;
			}
		}
		// Zero means no complete object yet; a real end is always at least 1, so 0 cannot be
		// confused with a result.
		return 0;
	}

	/**
	 * Current local time as text, in the same pattern getDays(String) parses back.
	 */
	public static String getAddTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * Reads the whole body in 10-byte chunks and returns it trimmed; a non-200 status returns ""
	 * without trying the fallback.
	 */
	public static String getIPs(String url) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			urlConnection.setRequestProperty("User-Agent", "");
			int resCode = urlConnection.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				byte[] bytes = new byte[10];
				InputStream inputStream = urlConnection.getInputStream();
				int num = -1;
				while ((num = inputStream.read(bytes)) != -1) {
					stringBuffer.append(new String(bytes, 0, num));
				}
				inputStream.close();
			}
		} catch (Exception ex) {
			// 失败时改用备用地址，备用地址本身失败则不再重试
			if (!"https://ifconfig.co/ip".equals(url)) {
				// Recursion is bounded to one extra level, because a failure on the fallback
				// address itself does not match the condition.
				return getIPs("https://ifconfig.co/ip");
			}
		}
		return stringBuffer.toString().trim();
	}

	public static String getTodayWeather2(String ip) {
		String weatherInfo = "";
		String url = "https://free-api.heweather.net/s6/weather/now?location="
				+ ip + "&key=YOUR_API_KEY";

		try {
			URL url2 = new URL(url);
			URLConnection conn = url2.openConnection();
			// Ten-second connect timeout, longer than the one-second limit in getTodayWeather.
			conn.setConnectTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			String json = builder.toString();
			// 去掉数组的方括号，使其可按对象解析
			int idx = json.indexOf(":");
			String str=json.substring(idx+1,idx+2);
			json=json.replace(str,"");
			str=json.substring(json.length()-2,json.length()-1);
			json=json.replace(str,"");
			JSONObject data = new JSONObject(json);
			JSONObject obj = data.getJSONObject("HeWeather6");
			// The nested parts are read as strings and parsed again as their own objects.
			JSONObject basic = new JSONObject(obj.getString("basic"));
			JSONObject update = new JSONObject(obj.getString("update"));
			JSONObject now = new JSONObject(obj.getString("now"));
			String city = basic.getString("parent_city");
			String condTxt = now.getString("cond_txt");
			String temp = now.getString("tmp");
			weatherInfo = city + "  " + condTxt
					+ "/" + temp + "℃";
			System.out.println("javasound:======" + weatherInfo);
		} catch (Exception ex) {
			
		}

		return weatherInfo;
	}

	/**
	 * Reads the file into a byte buffer, parses it as a JSON array and rebuilds one lookup
	 * collection: type 1 maps ip to room in louyulist, any other type maps deviceid to alias in
	 * devicelist.
	 */
	public static void getJson(File file,int ttype) {
		ByteArrayOutputStream builder = new ByteArrayOutputStream();
		try (FileInputStream fis = new FileInputStream(file)) {
			byte[] buf = new byte[1024];
			int len = 0;
			while((len = fis.read(buf)) != -1){
			//将内容追加到builder中，读完后再整体转换成字符串，以免多字节字符被切开
				builder.write(buf, 0, len);
			}
		try {
			// Bytes are decoded only once the whole file is read, so a multi-byte UTF-8 character
			// split across two 1024-byte reads is still decoded correctly.
			JSONArray arr = new JSONArray(builder.toString("UTF-8"));
		    if (ttype==1){
		    	// The collection is cleared first so it mirrors the file; if parsing fails
		    	// partway, it keeps only the entries added before the failure.
		    	YunTallkUtils.louyulist.clear();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dataObj = new JSONObject(arr.get(i).toString());
					// Entries are added with put, so a repeated ip (or deviceid below) keeps the
					// value from its last occurrence in the array.
					YunTallkUtils.louyulist.put(dataObj.get("ip").toString(), dataObj.get("room").toString());
				}
		    }else{
		    	YunTallkUtils.devicelist.clear();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dataObj = new JSONObject(arr.get(i).toString());
					YunTallkUtils.devicelist.put(dataObj.get("deviceid").toString(), dataObj.get("alias").toString());
				}
		    }
		} catch (Exception e) {
			
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		}
     /**
      * Shows a dialog prefilled with the stored phone number; entering the number that matches the
      * stored tel ends the whole process through System.exit, a mismatch clears the field, and an
      * empty entry only shows a toast.
      */
     public static void inputPass(final Activity activity,int inputtype){
    	String sjh="";
 		try{
			 sjh=MyApplication.users.getString("tel");
 		 }catch(Exception ex){}
 		
 		AlertDialog dlg=new AlertDialog.Builder(activity).create();
		dlg.setCancelable(false);
		// The dialog must be shown before its window content is replaced, otherwise the custom
		// layout is overridden when the AlertDialog builds its own.
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_input_dialog);
		final EditText etpass = (EditText) window.findViewById(R.id.etpass);
		Button btnOk = (Button) window.findViewById(R.id.btn_ok);
		Button cancelbtn=(Button)window.findViewById(R.id.btn_cancel);
		etpass.setHint("请输入手机号码");
		etpass.setText(sjh);
	     // A custom EditText in an AlertDialog cannot raise the soft keyboard while
	     // FLAG_ALT_FOCUSABLE_IM is set, so the flag is cleared.
	     dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);	
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String insname=etpass.getText().toString();
				if (insname.equals("")){
					Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
					 return;
				 }
				try{
				String sjh=MyApplication.users.getString("tel");
				if(insname.equals(sjh))
				System.exit(0);
				else{
					Toast.makeText(activity, "手机号码错误", Toast.LENGTH_SHORT).show();
				    etpass.setText("");
				}
				}catch(Exception ex){
					
				}
			}
		});
		cancelbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                 dlg.cancel();
			}
		});
     }
		
		
	
	/**
	 * Shows the privacy page in a WebView and returns the OK and cancel views, in that order, for
	 * the caller to wire; neither gets a listener here.
	 */
	public static ArrayList<TextView>  showPrivacyConfirmdialog(final AlertDialog dlg){
		ArrayList<TextView> aclist=new ArrayList<TextView>();
		dlg.setCancelable(false);
		dlg.show();
		
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_privacy_confirm_dialog);
		final TextView loading = (TextView) window.findViewById(R.id.loading);
		final WebView  webView= (WebView) window.findViewById(R.id.webView);
		try
		{
		// The timestamp makes every request URL different, so a cached copy of the page is not
		// reused.
		webView.loadUrl("http://app.example/api/privacy/privacy.php?timestamp="+System.currentTimeMillis());

		webView.setWebViewClient(new WebViewClient() {
			

	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
	            view.loadUrl(url);
	            return true;
	        }
	    });
		
		webView.getSettings().setJavaScriptEnabled(true);
		// 开启 application Cache功能
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 当 Dom Storage 功能开启
		webView.getSettings().setDomStorageEnabled(true);
		// This client replaces the one set above; only its overrides stay in effect.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				// The loading text is swapped for the WebView only at 100 percent, so a page that
				// never finishes keeps showing the loading text.
				if (newProgress == 100) {
					loading.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		}catch(Exception ex){
		}
		aclist.add((TextView)window.findViewById(R.id.btn_ok));
		aclist.add((TextView)window.findViewById(R.id.btn_cancel));
		return aclist;
	}
	
	/**
	 * Not cancelable by back or an outside tap; cancel closes the dialog, and the returned OK
	 * button has no listener until the caller adds one.
	 */
	public static Button showconfirmdialog(final AlertDialog dlg,String showword){
		dlg.setCancelable(false);
		dlg.show();
		
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_confirm_dialog);
		TextView dialogtitle = (TextView) window.findViewById(R.id.dialogtitle);
        dialogtitle.setText(showword);
		Button btnOk = (Button) window.findViewById(R.id.btn_ok);
		Button cancelbtn=(Button)window.findViewById(R.id.btn_cancel);
		
		cancelbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                 dlg.cancel();
                 dlg.dismiss();
			}
		});
		
		return btnOk;
	}
	
	/**
	 * Has no cancel button and cannot be cancelled, so the caller's OK listener is the only way to
	 * close it.
	 */
	public static Button showdialog(final AlertDialog dlg,String titleword){
        dlg.setCancelable(false);
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView dialogtitle = (TextView) window.findViewById(R.id.dialogtitle);
		dialogtitle.setText(titleword);
		Button btnOk = (Button) window.findViewById(R.id.btn_ok);
		return btnOk;
	}
	
	/**
	 * The view must already be laid out, since createBitmap rejects a zero width or height.
	 */
	public static void captureView(final Activity activity,View view,OkHttpClient httpClient){
		// RGB_565 has no alpha channel, and the white fill beneath the drawing makes transparent
		// areas come out white.
		Bitmap bitmap= Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.RGB_565);
		Canvas canvas = new Canvas(bitmap); //以该Bitmap对象创建Canvas对象
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		Display display = activity.getWindowManager().getDefaultDisplay();
		// 获取屏幕长和高（单位：px）
		Point point = new Point();
		display.getSize(point);
		String imgbase64=ImageUtils.BitmapToBase64(bitmap,point.x,point.y);
		RequestBody body=new FormBody.Builder()
			       .add("filedata", imgbase64)
			       .build();
		Request request=new Request.Builder()
			       .post(body)
			       .url("http://app.example/uploadimage.php")
			       .build();
		// OkHttp runs these callbacks on a background thread, so each toast goes through
		// runOnUiThread.
		httpClient.newCall(request).enqueue(new Callback(){
			  @Override
			  public void onFailure(Call call, IOException e) {
			    // 请求失败处理
				  activity.runOnUiThread(new Runnable(){
					  @Override
					  public void run(){
                       Toast.makeText(activity, "上传失败",Toast.LENGTH_SHORT).show();
					  }
				  });
			  }

			  @Override
			  public void onResponse(Call call, Response response) throws IOException {
				 // The body is read before the status check; the toast reflects only whether the
				 // HTTP status was successful, not the body text.
				 String r= response.body().string().trim();
				 final boolean uploaded = response.isSuccessful();
				 activity.runOnUiThread(new Runnable(){
					  @Override
					  public void run(){
                       Toast.makeText(activity, uploaded ? "上传成功" : "上传失败",Toast.LENGTH_SHORT).show();
					  }
				  });
			  }
      });
	}

	/**
	 * An instance method, unlike the rest, so it needs a Utils object. parseUri accepts intent:
	 * URIs; the action and category are then forced to VIEW and BROWSABLE.
	 */
	public void  openBrowser(Activity activity,String url){
		Intent intent;
		try {
			intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME );
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setAction(Intent.ACTION_VIEW);   
			// With the component and selector cleared, the intent resolves through the BROWSABLE
			// VIEW filters rather than a named target.
			intent.setComponent(null);
		    intent.setSelector(null);
		    // Request code -1 means no result is delivered back; any failure is ignored.
		    activity.startActivityIfNeeded(intent, -1);
		} catch (Exception e) {
			
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void copy(Context context,String url){
		ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts the text on the clipboard as a plain-text clip labelled "url".
		ClipData mClipData = ClipData.newPlainText("url", url);
		c.setPrimaryClip(mClipData);
	}
	
	/**
	 * Moves the Home screen to the front first, so the app disappears before its process is
	 * killed.
	 */
	public static void exitSystem(Context context){
        Intent intent = new Intent(Intent.ACTION_MAIN);// 实例化Intent
		intent.addCategory(Intent.CATEGORY_HOME);// 为Intent添加分类属性
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);// 切换到Launcher，从而隐藏自己
        android.os.Process.killProcess(android.os.Process.myPid()); 
        System.exit(0);
		}
	
	/**
	 * Unlike showconfirmdialog, this dialog can be cancelled with back or an outside tap; the
	 * array currently holds one button.
	 */
	public static Button[] showMutipleConfirmdialog(final AlertDialog dlg,String showword){
		dlg.setCancelable(true);
		dlg.show();
		
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_mutiple_confirm_dialog);
		TextView dialogtitle = (TextView) window.findViewById(R.id.dialogtitle);
        dialogtitle.setText(showword);
		Button btnOk1 = (Button) window.findViewById(R.id.btn_ok1);
		Button cancelbtn=(Button)window.findViewById(R.id.btn_cancel);
		
		cancelbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                 dlg.cancel();
                 dlg.dismiss();
			}
		});
		
		return new Button[]{btnOk1};
	}
	
	/**
	 * Whole days elapsed since the epoch-millisecond time mss: 36 hours ago gives 1. A time in the
	 * future gives 0 or a negative number.
	 */
	public static int getDays(long mss){
		String days="0";
		try {
			long ms=new Date().getTime()-mss;
			days=formatDuring(ms);
		} catch (Exception e) {
		}
		return Integer.valueOf(days);
	}
	
	/**
	 * Parses the pattern written by getAddTime; an unparseable string leaves days at "0", so the
	 * result is 0.
	 */
	public static int getDays(String daytime){
		String days="0";
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long ms=sdf.parse(daytime).getTime();
			ms=new Date().getTime()-ms;
			days=formatDuring(ms);
		} catch (Exception e) {
			
		}
		return Integer.valueOf(days);
	}
	
	/**
	 * Returns the inflated root so the caller can look up and wire its fields; the IME flag is
	 * cleared so those fields can raise the keyboard.
	 */
	public static View inputFloor(final Activity activity,AlertDialog dlg){
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout=inflater.inflate(R.layout.show_inputfloor_dialog,null);
		window.setContentView(layout);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		return layout;
	}
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, which may not be
	 * Wi-Fi; null if none is found or enumeration fails.
	 */
	public static String getIP(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                        enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Connects synchronously, so it must not run on Android's main thread; any failure returns
	 * null.
	 */
	public static Socket connSocket(String server,int ipport){
		Socket sck;
        try {
        	sck = new Socket(server, ipport);  
        	return sck;
         }
         catch (Exception ex)
         {
        	 System.out.println(ex.getMessage());
        	 return null;
         }
	}
	
	/**
	 * Writes the JSON text with no delimiter, so a reader must split the stream itself, for
	 * example with objectEnd.
	 */
	public static void sendMessage(OutputStream ops,JSONObject sendobj){
		try {
			 // The PrintWriter is flushed but not closed, so the caller's stream stays open for
			 // later messages.
			 PrintWriter pw=new PrintWriter(ops);
			 pw.write(sendobj.toString());
			 pw.flush();
		} catch (Exception e) {
			 System.out.println("Myservice:==========send======="+ e.getMessage());
		}
	}
	
	public final static String MD5(String str) {
		// getBytes uses the platform default charset, so non-ASCII input hashes differently where
		// that charset differs.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; try { byte[] btInput = str.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str1[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended before the shift, and the mask keeps only the high
				// nibble: byte 0xAB gives 'a' here and 'b' on the next line.
				str1[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str1[k++] = hexDigits[byte0 & 0xf];
				}
				return new String(str1);
			}catch (Exception e) { e.printStackTrace(); return null;
			}
		}
	
	/**
	 * Cuts str into chunks of interval characters joined by re, dropping any shorter tail:
	 * "abcdefg", "-", 3 becomes "abc-def-g", then keeps "abc" and "def" and returns "abc-def".
	 */
	public static String getSplitString(String str, String re, int interval) 
	{ 
		int len = str.length(); 
		StringBuilder sb=new StringBuilder(); 
		for(int i=0; i<len; ++i) 
		{ 
			if(i%interval==0 && i>0) 
			{ 
				sb.append(re); 
			} 
			sb.append(str.charAt(i)); 
		} 
		// split treats re as a regular expression.
		String[] params=sb.toString().split(re); 
		StringBuilder sb0=new StringBuilder(); 
			for(String strs:params) 
			{ 
				if(strs.length()==interval) { 
					sb0.append(strs); sb0.append(re);
				} 
				}
		// 没有完整的段时返回空串
		return sb0.length() == 0 ? "" : sb0.toString().substring(0,sb0.toString().length()-1);
	}
	
	/**
	 * Two lowercase hex digits per byte, padded with a leading zero: {0x0A, 0xFF} gives "0aff";
	 * null or empty input gives null.
	 */
	public static String bytesToHexString(byte[] src)
    {   
        StringBuilder stringBuilder = new StringBuilder("");   
       if (src == null || src.length <= 0) {   
           return null;   
    }   
    for (int i = 0; i < src.length; i++) {   
           int v = src[i] & 0xFF;   
          String hv = Integer.toHexString(v);   
           if (hv.length() < 2) {   
            stringBuilder.append(0);   
          }   
          stringBuilder.append(hv);   
}   
     return stringBuilder.toString();
}  
	
   /**
    * time is in seconds: 3725 gives "01:02:05", while 125 has no hours and gives "02:05".
    */
   public static String formatTime(long time) {
		String timestr = "";
		long hours = time / 3600; // 先算出小时
		long minutes = ((time % 3600) / 60); // 算出分钟
		long second = time % 60; // 秒
		if (0 != hours) {
			timestr = String.format("%02d:%02d:%02d", hours, minutes, second);
		} else {
			timestr = String.format("%02d:%02d", minutes, second);
		}
		return timestr;
	}
	
	public static String getMAC() {  
	        String str = "";  
	        String macAddress = null;  
	        InputStream inputStream=null;
	        try {  
	            // Runs a Windows shell command and scans its output.
	            Process process = Runtime.getRuntime().exec("cmd.exe /c ipconfig/all");
	            inputStream=process.getInputStream();
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));  
	            str = bufferedReader.readLine();  
	            while (null != str) {  
	                int index = str.indexOf("Physical Address");  
	                if (index > 0) {  
	                    // Skips 36 characters from the start of the matched phrase and trims the
	                    // rest as the address; returns null when no line matches or the command
	                    // cannot start.
	                    index += 36;                    
	                    macAddress = str.substring(index).trim();  
	                    break;  
	                 }  
	                str = bufferedReader.readLine();  
	             }  
	            System.out.println(macAddress); 
	            bufferedReader.close();
	            process.destroy();
	        } catch (IOException e) {  
	            System.out.println("Can't get mac address!"); 
	            return null;  
	        }  
	        return macAddress;  
}  
	 
}
