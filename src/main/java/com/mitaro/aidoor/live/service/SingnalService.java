/*
 * A process-wide signalling connection, held by one lazily created instance, that opens a
 * WebSocket to a configured URI and passes server messages to a Msgcallback. setConfig must supply
 * the callback and URI before connect. connect first runs disConnect, which also cancels the
 * heartbeat timer, so sendHeart has to be called after connect. The heartbeat task and the exit
 * methods all send through sendMessage, which drops and logs anything sent while the socket is not
 * open. Both exit methods send their message and then tear down the socket and timer.
 */
package com.mitaro.aidoor.live.service;

import com.mitaro.aidoor.callback.Msgcallback;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SingnalService{
    public JWebSocketClient webclient;

    private Msgcallback msgcallback;
    /**
     * Read only by connect, so a change made by setConfig applies at the next connect.
     */
    private URI uri;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SingnalService singnalService;


    /**
     * At most one heartbeat timer exists; sendHeart and disConnect both cancel it before dropping
     * the reference.
     */
    private Timer timerHeartJumper = null;

    public void setConfig(Msgcallback msgcallback,URI uri){
        this.msgcallback = msgcallback;
        this.uri = uri;
    }

    private SingnalService(){   }

    public static SingnalService getInstance(){
        if(singnalService==null){
            synchronized(SingnalService.class) {
                if(singnalService==null){
                    singnalService = new SingnalService();
                }
            }
        }
        return singnalService;
    }

    /**
     * Restarts the heartbeat for fromuid on a fresh Timer thread, replacing any earlier heartbeat.
     */
    public void sendHeart(final String fromuid){

        //清除定时器
        if(timerHeartJumper != null) {
            timerHeartJumper.cancel();
            timerHeartJumper = null;
        }

        //创建定时器
        timerHeartJumper = new Timer();
        //定时器任务
        timerHeartJumper.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("MyService:=====================sendHeart====="+fromuid);
                try {
                    JSONObject json = new JSONObject();
                    json.put("ip", "127.0.0.1");
                    // Zero-padded pattern, so 9:05:03 formats as "09:05:03" here.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    json.put("addtime", sdf.format(new Date()));
                    json.put("msg", "发送心跳");

                    JSONObject jsonRet = new JSONObject();
                    jsonRet.put("data",json);
                    jsonRet.put("fromuser",fromuid);
                    jsonRet.put("code", 11111);

                    // Goes through the singleton, so after disConnect each beat is only logged as
                    // undeliverable until the timer is cancelled.
                    SingnalService.getInstance().sendMessage(jsonRet.toString());
                }catch (Exception e){
                }
            }
        } ,5000, 60 * 1000);
    }

    /**
     * Closes any previous socket and heartbeat, then opens a new socket to the stored uri.
     */
    public void connect() {
        disConnect();
        webclient = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) { // 接受后台的消息

                if(msgcallback!=null){
                    msgcallback.callbackToUI(message);
                }
            }
            @Override
            public void onClose(int code, String reason, boolean remote) { // 连接断开后的回调
                super.onClose(code, reason, remote);
                if(msgcallback!=null){
                    try {
                        JSONObject json = new JSONObject();
                        // Same mapping as the service: -1 gives err 1, 1000 gives err 2, 1002
                        // gives err 3, 1006 gives err 4, anything else err 5, wrapped under code
                        // 10000.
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

                        msgcallback.callbackToUI(jsonRet.toString());
                     }catch (Exception e){
                    }
                }
            }
        };

        try {
            // Blocks the caller until the handshake succeeds or fails.
            webclient.connectBlocking();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Safe to call repeatedly; it cancels the heartbeat first, so no beat fires into a socket that
     * is being closed.
     */
    public void disConnect(){

        //清除定时器
        if (timerHeartJumper != null) {
            timerHeartJumper.cancel();
            timerHeartJumper = null;
        }

        if(null != webclient){
            webclient.close();
            webclient = null;
        }
    }

    public void sendMessage(String msg) {
        // Unlike the service's version, a dropped message is logged together with its text.
        if (null != webclient && webclient.isOpen() ) {
            try {
                webclient.send(msg);
            } catch (Exception e) {
                System.out.println("MyService:================"+e.getMessage());
            }
        }else{
            System.out.println("MyService:================webclient is null or webclient is closed======:"+msg);
        }
    }

    public void outExitChat(String fromuid,String channel_id){
        try {
            JSONObject json = new JSONObject();
            json.put("ip", "127.0.0.1");
            // Unpadded pattern: 9:05:03 formats as "9:5:3", unlike the heartbeat's format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
            json.put("addtime", sdf.format(new Date()));
            json.put("msg", "退出聊天");
            // flag is always the string "4" here, while exitChat stores its int argument.
            json.put("flag", "4");
            json.put("channelId", channel_id);

            JSONObject jsonRet = new JSONObject();
            jsonRet.put("data",json);
            jsonRet.put("touser",channel_id);
            jsonRet.put("fromuser",fromuid);
            jsonRet.put("code", 10005);//10005是退出聊天
            System.out.println("java:=================:"+jsonRet.toString());
             // Sent before disConnect, because disConnect nulls webclient and a later send would
             // be dropped.
             sendMessage(jsonRet.toString());

            disConnect();

        }catch (Exception e){

        }
    }


    /**
     * Like outExitChat but with a caller-chosen numeric flag; an exception while building the JSON
     * skips both the send and disConnect.
     */
    public void exitChat(String fromuid,String channel_id,int flag){
        try {
            JSONObject json = new JSONObject();
            json.put("ip", "127.0.0.1");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
            json.put("addtime", sdf.format(new Date()));
            json.put("msg", "退出聊天");
            json.put("flag", flag);
            json.put("channelId", channel_id);

            JSONObject jsonRet = new JSONObject();
            jsonRet.put("data",json);
            jsonRet.put("touser",channel_id);
            jsonRet.put("fromuser",fromuid);
            jsonRet.put("code", 10005);//10005是退出聊天
            System.out.println("java:=================:"+jsonRet.toString());
             sendMessage(jsonRet.toString());

             disConnect();

        }catch (Exception e){

        }
    }

}
