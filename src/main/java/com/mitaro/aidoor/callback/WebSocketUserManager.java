/*
 * Static map from key to WebSocketUserLogin; dotype passes a type to the listener registered under
 * that key, which must be present whenever the map is non-empty, since get on an absent key
 * returns null.
 */
package com.mitaro.aidoor.callback;

import java.util.HashMap;

public class WebSocketUserManager {
    public static HashMap<String,WebSocketUserLogin> websocketUserlist = new HashMap<String,WebSocketUserLogin>();

    public static void put(String key, WebSocketUserLogin login){
        websocketUserlist.put(key,login);
    }

    // 回调类型
    public static void dotype(String key,int type){
        if(websocketUserlist !=null&& websocketUserlist.size()>0){
            websocketUserlist.get(key).dotype(type);
        }
    }
}
