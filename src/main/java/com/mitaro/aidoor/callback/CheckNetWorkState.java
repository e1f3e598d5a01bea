/*
 * Single callback receiving an int state; MyObserverManager.sendNetWorkState invokes it once.
 */
package com.mitaro.aidoor.callback;

/**
 * 进行网络连接检查
 */
public interface CheckNetWorkState {
    void notifyNetWorkState(int state);
}
