/*
 * Central table of server endpoints, the salt mixed into the socket login hash, and two call
 * timing values that the rest of the app reads directly. Everything is static: most values are
 * final constants, but the two RTMP addresses are plain static fields. Code can reassign those at
 * runtime, and every later reader sees the new value. The HTTP API endpoints mix plain HTTP and
 * HTTPS hosts.
 */
package com.mitaro.aidoor.utils;

/***以下为通信地址**/
public class UtilConstants {

    public static final String TOKEN_UPDATE_URL = "http://app.doorhub.example/app/addtoken";                                    //TOKEN_UPDATE_URL
    /**
     * Secure WebSocket (wss) endpoint on port 8443, unlike the HTTP API entries.
     */
    public static final String SIGNALLINGSERVERURL = "wss://live.doorhub.example:8443/signalling";

    /**
     * Not final: the last assignment anywhere in the process is what later readers get.
     */
    public static String RTMP_PUSH_URL = "rtmp://rtmp.doorcloud.example/live";
    public static String RTMP_PLAY_URL = "rtmp://play.doorcloud.example/live";                      //RTMP 推流播放地址


    /**
     * SocketUitls.connSocket appends this to the uid before Utils.MD5 to build the login hashid.
     */
    public static final String HASHSTR = "YOUR_HASH_SALT";                                                 //AUTH_TOKEN
    /**
     * This and the entries down to YEZHU and LOUYU lists use plain HTTP on one host; the LOUYU
     * check, download list and unlock entries use HTTPS.
     */
    public static final String DEVICE_GET_URL = "http://app.doorvendor.example/api/device/list.php";                              //DEVICE_GET
    public static final String DEVICE_GETUSER_URL = "http://app.doorvendor.example/api/device/devicelist.php";                   //DEVICE_GETUSER
    public static final String ACTIVE_DEVICE_URL = "http://app.doorvendor.example/api/active/active.php";                        //ACTIVE
    public static final String SHOPPING_GET_URL = "http://app.doorvendor.example/api/shopping/myshop.php";                       //SHOPPING_GET
    public static final String AD_GET_URL = "http://app.doorvendor.example/api/ad/myad.php";                                     //AD_GET
    public static final String ADSLIST_GET_URL = "http://app.doorvendor.example/api/ad/myadlist.php";                            //ADS_GET
    public static final String PRIVACY_GET_URL = "http://app.doorvendor.example/api/privacy/privacy.php";                        //PRIVACY_GET
    public static final String NEWSLIST_GET_URL = "http://app.doorvendor.example/api/news/list.php";                             //NEWS LIST
    public static final String REPAIR_GET_URL = "http://app.doorvendor.example/api/repair/publish.php";                          //REPAIR PUBLISH
    public static final String CONTACT_GET_URL = "http://app.doorvendor.example/api/contact/contact.php";
    public static final String Feedback_POST_URL="http://app.doorvendor.example/api/feedback/save.php";                           //FEEDBACK POST
    public static final String YEZHU_LIST_URL="http://app.doorvendor.example/api/yezhu/yezhulist.php";                            //YEZHU LIST
    public static final String LOUYU_LIST_URL="http://app.doorvendor.example/api/yezhu/louyulist.php";                            //LOUYU LIST
    public static final String LOUYU_LOGIN_URL="https://api.doorcloud.example/louyu/louyucheck";                                     //LOUYU CHECK
    public static final String LOUYU_DOWNLOADLIST_URL="https://api.doorcloud.example/louyu/louyu";                                   //LOUYU DOWNLOADLIST
    //开锁URL
    public static final String OPEN_LOCK_URL="https://app.doorcloud.example/servlet/opendoor";



    /**
     * The two timing values use different scales (90 against 30000), so each one's unit comes from
     * the code that reads it.
     */
    public static final int  TALK_TIME=90;                                                                                    //通话时间
    public static final int  WAITING_TIME=30000;                                                                              //通话等待时间
}
