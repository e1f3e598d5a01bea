/*
 * Stand-in for Tencent's live video SDK (com.tencent.rtmp), which no registry serves: only the
 * members this app calls. A player with no decoder: it keeps the stream URL it was asked to play
 * and the listener its events would go to, and a snapshot hands back a plain bitmap of the view's size.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    private TXCloudVideoView view;
    private String playUrl;
    private ITXLivePlayListener listener;

    public TXLivePlayer(Context context) {
    }

    public void setVolume(int volume) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void enableHardwareDecode(boolean value) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public int startPlay(String url, int type) {
        playUrl = url;
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playUrl = null;
        return 0;
    }

    public void stopRecord() {
    }

    /** The URL now playing, or null. */
    public String getPlayUrl() {
        return playUrl;
    }

    public void snapshot(ITXSnapshotListener snapshotListener) {
        int width = view == null || view.getWidth() == 0 ? 320 : view.getWidth();
        int height = view == null || view.getHeight() == 0 ? 240 : view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.DKGRAY);
        snapshotListener.onSnapshot(bmp);
    }
}
