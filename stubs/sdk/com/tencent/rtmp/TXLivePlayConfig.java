/*
 * Stand-in for Tencent's live video SDK (com.tencent.rtmp), which no registry serves: only the
 * members this app calls. Holds the player's settings; there is no decoder behind them.
 */
package com.tencent.rtmp;

public class TXLivePlayConfig {
    public boolean autoAdjustCacheTime;
    public float maxAutoAdjustCacheTime;
    public float minAutoAdjustCacheTime;
    public boolean aec;
    public boolean enableMessage;

    public void setAutoAdjustCacheTime(boolean value) {
        autoAdjustCacheTime = value;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void enableAEC(boolean value) {
        aec = value;
    }

    public void setEnableMessage(boolean value) {
        enableMessage = value;
    }
}
