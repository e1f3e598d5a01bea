package com.mitaro.aidoor.thread;

import com.mitaro.aidoor.callback.MsgNotification;

import java.io.InputStream;
import java.net.Socket;

import org.json.JSONObject;

public class ClientReadThread extends Thread {

	private MsgNotification msgNotification;
	private Socket socket;
	private InputStream inputStream;
	
	public ClientReadThread(MsgNotification msgNotification, Socket socket){
		this.msgNotification = msgNotification;
		this.socket        = socket;
	}
	
	@Override
	public void run() {
		try {  
            int len = -1;  
            byte[] buf = new byte[1024];
            System.out.println("CLient Message:======================================START===============");
            inputStream = socket.getInputStream();
            
            while ((len = inputStream.read(buf, 0, buf.length)) != -1) {  
            	String string = new String(buf, 0, len, "utf-8");  
            	JSONObject message = new JSONObject(string);
            	
            	msgNotification.receMsg(message);
            	System.out.println("CLient Message:"+string);
            }
            
            msgNotification.receMsg(null);
            System.out.println("CLient Message:======================================END===============");  
        } catch (Exception e) { 
        	msgNotification.receMsg(null);
        	System.out.println("CLient Message:======================================END==============="+e);  
        }
	}
}
