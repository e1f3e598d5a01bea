/*
 * Stand-in for Tencent's live video SDK (com.tencent.rtmp), which no registry serves: only the
 * members this app calls. The player's settings, which no decoder here uses.
 */
package com.tencent.rtmp;

public class TXLivePlayConfig {
    public void setAutoAdjustCacheTime(boolean value) {
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
    }

    public void enableAEC(boolean value) {
    }

    public void setEnableMessage(boolean value) {
    }
}
