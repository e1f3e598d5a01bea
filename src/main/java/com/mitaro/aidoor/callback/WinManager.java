/*
 * Callback with one no-argument method, exitWindow.
 */
package com.mitaro.aidoor.callback;

public interface WinManager {
    void exitWindow();
}
