/*
 * An Android bound service that keeps one signalling WebSocket per login and passes server traffic
 * to a UI callback. A bound component gets the service object through the binder, registers a
 * Msgcallback with setCallbackToUI, then calls loginSignalling. After that, sendMessage writes to
 * the open socket. Raw server messages and a JSON summary built when the socket closes both go to
 * the same callback. Unbinding closes the socket.
 */
package com.mitaro.aidoor.live.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mitaro.aidoor.callback.IServiceCallback;
import com.mitaro.aidoor.callback.Msgcallback;

import java.net.URI;

import org.json.JSONObject;

public class JWebSocketClientService extends Service implements IServiceCallback {
	/**
	 * Public and replaced on every login, and set to null by disConnect, so any direct user must
	 * null-check it.
	 */
	public JWebSocketClient client;
	private JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
	/**
	 * Hands the live service instance to the binding component, which then calls its public
	 * methods directly.
	 */
	public class JWebSocketClientBinder extends Binder {
		public JWebSocketClientService getService() {
			return JWebSocketClientService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("java:=======JWebSocketClientService===========onCreate===binder:" + mBinder);
	}
	
	/**
	 * Null until setCallbackToUI is called; while null, incoming messages and close summaries are
	 * dropped.
	 */
	private Msgcallback callbackui;

	public void setCallbackToUI(Msgcallback callbackui){
		this.callbackui = callbackui;
	}

	@Override
	public void callbackToService(int status) {

	}


	public void loginSignalling(String ice_client_id) {
		// The id becomes the last path segment without encoding; URI.create throws
		// IllegalArgumentException if the result is not a valid URI.
		URI uri = URI.create("wss://live.example:8443/signalling/"+ice_client_id);
		// An earlier login's socket is closed first, so only the new one reaches the callback.
		disConnect();
		client = new JWebSocketClient(uri) {
			@Override
			public void onMessage(String message) { // 接受后台的消息


				System.out.println("java:=======JWebSocketClientService=============message:"+message);
				if(callbackui!=null){
					callbackui.callbackToUI(message);
				}
			}
			@Override
			public void onClose(int code, String reason, boolean remote) { // 连接断开后的回调
				super.onClose(code, reason, remote);
				System.out.println("java:=======JWebSocketClientService=============onClose:==="+code+"======="+"reason============"+reason+"=================="+"remote="+remote);

				if(callbackui!=null){
					try {
						JSONObject json = new JSONObject();
						// Close codes map to err values, e.g. 1006 yields
						// {"code":10000,"data":{"err":4,...}}; any unlisted code such as 1001
						// falls through to err 5.
						if(code == -1){
							json.put("err", 1);
							json.put("msg", "无法建立连接");
						}else if(code == 1000){
							json.put("err", 2);
							json.put("msg", "未登录");

						}else if(code == 1002){
							json.put("err", 3);
							json.put("msg", "发生错误");

						}else if(code == 1006){
							json.put("err", 4);
							json.put("msg", "服务已停止");

						}else{
							json.put("err", 5);
							json.put("msg", "服务器被关闭");
						}

						JSONObject jsonRet = new JSONObject();
						jsonRet.put("code",10000);
						jsonRet.put("data",json);

						callbackui.callbackToUI(jsonRet.toString());
					}catch (Exception e){
					}
				}
			}
		};

		try {
			// Blocks the calling thread until the handshake succeeds or fails; an interrupt only
			// prints the trace and leaves client set.
			client.connectBlocking();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void sendMessage(String msg) {
		// Messages sent before login, after disConnect or while the socket is closed are dropped
		// without any log.
		if (null != client && client.isOpen()) {
			try {
				client.send(msg);
			} catch (Exception e) {
				System.out.println(e);
			}
		} 
	}

	public void disConnect(){
		if(null != client){
			client.close();
			client = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("java:=======JWebSocketClientService===========onBind");
		return mBinder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { // 服务开始
		System.out.println("java:=======JWebSocketClientService===========onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		 System.out.println("java:=======JWebSocketClientService===========onRebind");
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind, not onBind, when a client binds again; the
		// socket is closed as soon as the last client unbinds.
		disConnect();
		System.out.println("java:=======JWebSocketClientService===========onUnbind");
		return true;
	}

	@Override public void onDestroy() {
		System.out.println("java:=========JWebSocketClientService=========onDestroy");
		super.onDestroy();
	}


}
