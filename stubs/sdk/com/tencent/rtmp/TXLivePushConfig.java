/*
 * Stand-in for Tencent's live video SDK (com.tencent.rtmp), which no registry serves: only the
 * members this app calls. Holds the pusher's settings; there is no encoder behind them.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    public int videoEncodeGop;
    public boolean pureAudio;
    public int hardwareAcceleration;
    public Bitmap pauseImg;
    public int pauseTime;
    public int pauseFps;
    public int pauseFlag;
    public int videoResolution;
    public int homeOrientation;
    public Bitmap watermark;
    public boolean touchFocus;
    public boolean enableZoom;
    public boolean earMonitoring;

    public void setVideoEncodeGop(int gop) {
        videoEncodeGop = gop;
    }

    public void enablePureAudioPush(boolean value) {
        pureAudio = value;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    public void setPauseImg(int time, int fps) {
        pauseTime = time;
        pauseFps = fps;
    }

    public void setPauseFlag(int flag) {
        pauseFlag = flag;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }

    public void setWatermark(Bitmap bitmap, float x, float y, float width) {
        watermark = bitmap;
    }

    public void setTouchFocus(boolean value) {
        touchFocus = value;
    }

    public void setEnableZoom(boolean value) {
        enableZoom = value;
    }

    public void enableAudioEarMonitoring(boolean value) {
        earMonitoring = value;
    }
}
