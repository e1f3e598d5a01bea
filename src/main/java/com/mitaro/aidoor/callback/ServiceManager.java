/*
 * Static registry of one service binder and a list of activity names; names may repeat, and
 * getActivity reports whether any record of a name remains.
 */
package com.mitaro.aidoor.callback;

import android.os.IBinder;

import java.util.ArrayList;

public class ServiceManager {
    public static IBinder myBinder;
    public static ArrayList<String> activityNames = new ArrayList<String>();



    /**
     * 设置服务Binder
     * @param binder
     */
    public static void setBinder(IBinder binder){
        myBinder = binder;
    }
    public static IBinder getBinder(){
        return myBinder;
    }

    /**
     * 记录Activity名
     */
    public static void setActivity(String activityName){
        // Duplicates are kept, so an activity recorded twice stays reported until removed twice.
        activityNames.add(activityName);
    }

    public static boolean getActivity(String activityName){
        return activityNames.contains(activityName);
    }

    public static void removeActivity(String activityName){
        // One record of the given name goes; the others stay.
        activityNames.remove(activityName);
    }


}
