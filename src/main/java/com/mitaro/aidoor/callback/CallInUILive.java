/*
 * Callback with two methods: one exits with an int type, one takes a URL.
 */
package com.mitaro.aidoor.callback;

public interface CallInUILive {
    void exitLive(int type);
    void updateURL(String url);
}
