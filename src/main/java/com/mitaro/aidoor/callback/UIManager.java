/*
 * Static map from a call key to its UILive screen; each action looks the key up and calls that
 * screen, while exitUILive reaches every registered screen. receive also removes the entry, so
 * later actions on that key find nothing.
 */
package com.mitaro.aidoor.callback;

import java.util.HashMap;

public class UIManager {
    public static HashMap<String,UILive> uilivelist = new HashMap<String,UILive>();

    public static void put(String key, UILive uiLive){
        uilivelist.put(key,uiLive);
    }

    // 挂断
    public static void hangup(String randomCallNo){
        // Callers must pass a registered key: the check only rules out an empty map, and get on an
        // absent key returns null.
        if(uilivelist !=null&& uilivelist.size()>0){
            uilivelist.get(randomCallNo).hangup();
        }
    }

    // 接听
    public static void receive(String randomCallNo){
        if(uilivelist !=null&& uilivelist.size()>0){
            uilivelist.get(randomCallNo).receive();
            uilivelist.remove(randomCallNo);
        }
    }

    // 开锁
    public static void openLock(String randomCallNo){
        if(uilivelist !=null&& uilivelist.size()>0){
            uilivelist.get(randomCallNo).openLock();
        }
    }

    // 停止声音
    public static void stopSound(String randomCallNo){
        if(uilivelist !=null&& uilivelist.size()>0){
            uilivelist.get(randomCallNo).stopSound(1);
        }
    }

    // 退出通话界面
    public static void exitUILive(int type){
            if(uilivelist !=null&& uilivelist.size()>0){
                // Every registered screen receives the same exit type; entries stay in the map
                // afterwards.
                for (String r : uilivelist.keySet()) {
                    uilivelist.get(r).exitLive(type);
                }
            }
    }

    // 更新视频流地址
    public static void updateRtmpURL(String remotedeviceid,String url) {
        if (uilivelist != null && uilivelist.size() > 0) {
            uilivelist.get(remotedeviceid).updateURL(url);
        }
    }




}
