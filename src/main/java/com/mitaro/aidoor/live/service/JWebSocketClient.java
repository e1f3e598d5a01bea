/*
 * A WebSocket client on the RFC 6455 draft whose callbacks only log each event to standard output
 * and to the Android error log. Both services in this package subclass it anonymously to route
 * messages and close events onward, and their onClose overrides call super so the log line is
 * kept.
 */
package com.mitaro.aidoor.live.service;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient{
	public JWebSocketClient(URI serverUri) {
		super(serverUri, new Draft_6455());
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		System.out.println("java:=================onOpen=================" + handshakedata);
		Log.e("JWebSocketClient", "onOpen()");
	}

	@Override
	public void onMessage(String message) {
		System.out.println("java:=================onMessage=================" + message);
		Log.e("JWebSocketClient", "onMessage()");
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		System.out.println("java:=================onClose=================" + reason);
		Log.e("JWebSocketClient", "onClose()");
	}

	@Override
	public void onError(Exception ex) {
		// Only the exception message is printed, so the stack trace is lost and a null message
		// prints as "null".
		System.out.println("java:=================onError=================" + ex.getMessage());
		Log.e("JWebSocketClient", "onError()");
	}
}
