/*
 * Keeps one TCP connection to a server that exchanges JSON objects, held in a process-wide
 * singleton with the socket, its output stream and a retry timer. Callers first store settings
 * with setConfig or Builder.build, then call connSocket. connSocket opens the socket and starts a
 * reader thread that hands each complete incoming JSON object to MsgNotification.receMsg. It then
 * sends a login object with code 10000 and a hashid from Utils.MD5 of uid plus HASHSTR. Connect
 * and send errors call reConnect, which retries connSocket on a Timer until a connection succeeds
 * and cancels the timer.
 */
package com.mitaro.aidoor.utils;

import com.mitaro.aidoor.callback.MsgNotification;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SocketUitls {

    private static SocketUitls socketUitls = null;
    private static final Object appsLock = new Object();
    private Socket socket;
    private OutputStream os;
    private MsgNotification msgNotification;
    private final Object lock = new Object();
    private String ip;
    private int port;
    private String uid;
    /**
     * Non-null while retries are scheduled; cleared when a connection succeeds or disConnect runs.
     */
    private Timer reTimer;

    private SocketUitls() {
    }

    /**
     * Double-checked creation under appsLock, so concurrent first callers end up with one
     * instance.
     */
    public static SocketUitls getInstance() {
        if (socketUitls == null) {
            synchronized (appsLock) {
                if (socketUitls == null) {
                    socketUitls = new SocketUitls();
                }
            }
        }
        return socketUitls;
    }

    /**
     * Only stores values; nothing connects until connSocket is called.
     */
    public void setConfig(MsgNotification msgNotification, String uid, String ip, int port) {
        this.msgNotification = msgNotification;
        this.ip = ip;
        this.port = port;
        this.uid = uid;
    }

    public void setConfig(Builder builder) {
        this.msgNotification = builder.msgNotification;
        this.ip = builder.ip;
        this.port = builder.port;
        this.uid = builder.uid;

    }

    /**
     * 连接Socket
     */
    public void connSocket() {
        System.out.println("LIMING:=================================connSocket");
        try {
            System.out.println("Myservice:====================connSocket============"+ ip+"====="+ port);
            // The constructor blocks until connected or throws, and the outer catch turns any
            // failure into a retry.
            socket = new Socket(ip, port);
            System.out.println("Myservice:====================socket============"+ socket);
            if (socket != null && socket.isConnected()) {
                System.out.println("Myservice:====================socket============"+ socket.isConnected());
                // 取出输出流
                os = socket.getOutputStream();
                // 以Socket对象来创建ReadThread，该线程可以初始化该TCP连接的输入流
                ClientReadThread cm = new ClientReadThread(msgNotification, socket);
                // 启动读取服务器信息的线程
                cm.start();
                // When connSocket runs from the timer's own task, cancelling here stops every
                // later run.
                if (reTimer != null) {
                    reTimer.cancel();
                    reTimer = null;
                }
                try {

                    // The login object identifies this client by uid; changing HASHSTR changes
                    // every hashid sent.
                    String hashid = Utils.MD5(uid + UtilConstants.HASHSTR);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 10000);
                    jsonObject.put("fromuid", uid);
                    jsonObject.put("touid", "server");
                    jsonObject.put("hashid", hashid);
                    sendMessage(jsonObject);

                } catch (Exception e) {
                    System.out.println("Myservice:================="+ e.getMessage());
                }


            }
        } catch (Exception e) {
            System.out.println("Myservice:====================connSocket============"+ e.getMessage());
            // Called from a timer run, this replaces the timer, so the next attempt again comes
            // after 5 seconds.
            reConnect();
        }
    }


    /**
     * 发送数据
     * */
    public void sendMessage(JSONObject jsonObject) {
        try {
            if (socket != null) {
                // Writes the bare JSON text with no newline or separator after it.
                PrintWriter printWriter = new PrintWriter(os);
                printWriter.write(jsonObject.toString());
                printWriter.flush();
            }
        } catch (Exception e) {
            System.out.println("Myservice:==========send======="+ e.getMessage());
            reConnect();
        }
    }

    /**
     * Closing the socket makes the reader thread's blocked read fail, so it reports receMsg(null);
     * no retry is scheduled.
     */
    public void disConnect() {
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
            }
        }
        if (reTimer != null) {
            reTimer.cancel();
            reTimer = null;
        }
    }

    /**
     * 重连机制
     */

    public void reConnect() {
        System.out.println("LIMING:=================================reConnect");
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
            }
        }
        if (reTimer != null) {
            reTimer.cancel();
            reTimer = null;
        }
        reTimer = new Timer();
        reTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Myservice:====================正在重连============");
                connSocket();
            }
        }, 5000, 30000);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the same four values as setConfig; port stays 0 if setPort is never called.
     */
    public static class Builder {

        private MsgNotification msgNotification;
        private String ip;
        private int port;
        private String uid;

        public Builder setMsgNotification(MsgNotification msg) {
            this.msgNotification = msg;
            return this;
        }

        public Builder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Applies the values to the singleton instead of returning an object.
         */
        public void build() {
            getInstance().setConfig(this);
        }
    }


    // 定义一个负责读取数据的线程
    private class ClientReadThread extends Thread {
        private MsgNotification msgNotification;
        private Socket s;
        private InputStream is;

        /**
         * Keeps the socket it was given, so a thread from an earlier connection never reads from a
         * newer one.
         */
        public ClientReadThread(MsgNotification msgNotification, Socket s) {
            this.msgNotification = msgNotification;
            this.s = s;
        }

        public void run() {
            try {
                // 用于缓存服务器的响应信息
                char[] buff = new char[1024];
                int hasRead = 0;
                // 一条消息可能分几次读到，一次也可能读到几条：只交出完整的对象
                StringBuilder received = new StringBuilder();
                // 不断的读取Socket输入流的内容
                System.out.println("LIMING:======================================START===============");
                is = s.getInputStream();
                // The UTF-8 reader carries a multibyte character split across two socket reads
                // into the next read.
                Reader reader = new InputStreamReader(is, "utf-8");
                while ((hasRead = reader.read(buff, 0, buff.length)) != -1) {
                    received.append(buff, 0, hasRead);
                    // Parses the prefix ending at the index from Utils.objectEnd, then deletes it,
                    // and repeats while that index is positive. Two objects in one read are
                    // delivered separately, and an unfinished tail waits in received for more
                    // data.
                    for (int end; (end = Utils.objectEnd(received)) > 0; received.delete(0, end)) {
                        String str = received.substring(0, end);
                        // Malformed text throws here, which ends the thread through the catch
                        // below.
                        JSONObject jsonObject = new JSONObject(str);
                        msgNotification.receMsg(jsonObject);
                        System.out.println("CLient Message:" + str);
                    }
                }
                // read returning -1 means the server closed the stream; null tells the listener
                // the link is down, and this thread does not reconnect.
                msgNotification.receMsg(null);
                System.out.println("LIMING:======================================END===============");

            } catch (Exception e) {
                msgNotification.receMsg(null);
                System.out.println("LIMING:======================================END===============" + e.getMessage());
            }
        }
    }


}
