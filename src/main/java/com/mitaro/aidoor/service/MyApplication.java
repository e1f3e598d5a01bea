package com.mitaro.aidoor.service;

import android.app.Application;

import org.json.JSONObject;

public class MyApplication extends Application {
    /** The logged-in user as the login answer gives it (uid, tel, roomno, lygid, code, mcode, ip, port); null before login. */
    public static JSONObject users;
}
