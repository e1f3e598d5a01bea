/*
 * Stand-in for vivo's push SDK (com.vivo.push), which no registry serves: only what this app
 * calls. Told the result of turning push on (0: on).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
