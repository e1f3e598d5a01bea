/*
 * Callback through which an implementer receives a single int type.
 */
package com.mitaro.aidoor.callback;

public interface IServiceCallback {
    void callbackToService(int type);
}
