/*
 * Reads a socket's input as UTF-8 text on its own thread, cuts it into complete JSON objects and
 * passes each one to the MsgNotification callback. When the stream ends or any exception occurs,
 * the callback receives null as a final signal, so a listener can treat null as the connection
 * being over.
 */
package com.mitaro.aidoor.thread;

import com.mitaro.aidoor.callback.MsgNotification;
import com.mitaro.aidoor.utils.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
            char[] buf = new char[1024];
            // 一条消息可能分几次读到，一次也可能读到几条：只交出完整的对象
            StringBuilder received = new StringBuilder();
            System.out.println("CLient Message:======================================START===============");
            inputStream = socket.getInputStream();
            Reader reader = new InputStreamReader(inputStream, "utf-8");
            
            while ((len = reader.read(buf, 0, buf.length)) != -1) {  
            	received.append(buf, 0, len);
            	// Each pass takes the prefix up to the position Utils.objectEnd reports, hands it
            	// on, then deletes it from the buffer; a result of zero or less ends the pass and
            	// keeps the partial tail for the next read.
            	for (int end; (end = Utils.objectEnd(received)) > 0; received.delete(0, end)) {
            		String string = received.substring(0, end);
            		// Text that is not a valid JSON object makes this constructor throw, which
            		// ends reading through the catch below.
            		JSONObject message = new JSONObject(string);
            	
            		msgNotification.receMsg(message);
            		System.out.println("CLient Message:"+string);
            	}
            }
            
            msgNotification.receMsg(null);
            System.out.println("CLient Message:======================================END===============");  
        } catch (Exception e) { 
        	msgNotification.receMsg(null);
        	System.out.println("CLient Message:======================================END==============="+e);  
        }
	}
}
