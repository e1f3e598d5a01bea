/*
 * Callback receiving an int type; WebSocketUserManager dispatches to registered implementers by
 * key.
 */
package com.mitaro.aidoor.callback;

public interface WebSocketUserLogin {
    void dotype(int type);
}
