/*
 * Stand-in for Tencent's live video SDK (com.tencent.rtmp), which no registry serves: only the
 * members this app calls. Receives the pusher's events.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
