/*
 * Stand-in for Tencent's live video SDK (com.tencent.rtmp), which no registry serves: only the
 * members this app calls. The pusher's settings, which no encoder here uses.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    public void setVideoEncodeGop(int gop) {
    }

    public void enablePureAudioPush(boolean value) {
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void setPauseImg(Bitmap bitmap) {
    }

    public void setPauseImg(int time, int fps) {
    }

    public void setPauseFlag(int flag) {
    }

    public void setVideoResolution(int resolution) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setWatermark(Bitmap bitmap, float x, float y, float width) {
    }

    public void setTouchFocus(boolean value) {
    }

    public void setEnableZoom(boolean value) {
    }

    public void enableAudioEarMonitoring(boolean value) {
    }
}
