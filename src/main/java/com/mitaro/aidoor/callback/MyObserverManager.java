/*
 * Holds at most one network-state listener and notifies it once, then clears it, so a listener
 * must register again to hear the next state.
 */
package com.mitaro.aidoor.callback;

public class MyObserverManager {
    public static CheckNetWorkState checkNetWorkState;

    /**
     * 将网络状态通知给已注册的回调
     */
    public synchronized static void sendNetWorkState(int isNetworkAvailable){
        if(checkNetWorkState!=null){
            checkNetWorkState.notifyNetWorkState(isNetworkAvailable);
            checkNetWorkState = null;   //用完要清空
        }
    }
}
