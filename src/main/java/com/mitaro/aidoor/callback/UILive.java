/*
 * Call-screen callback; UIManager looks up implementers by key and invokes these.
 */
package com.mitaro.aidoor.callback;

public interface UILive {
    void hangup();
    void receive();
    void openLock();
    void stopSound(int type);
    void exitLive(int type);
    void updateURL(String url);
}
