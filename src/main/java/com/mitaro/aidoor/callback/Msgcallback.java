/*
 * Callback that passes one message string to its implementer.
 */
package com.mitaro.aidoor.callback;

public interface Msgcallback {
    void callbackToUI(String msg);
}
