/*
 * Stand-in for vivo's push SDK (com.vivo.push), which no registry serves: only what this app
 * calls. A notification as the receiver is handed it when the user taps it.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String skipContent;

    public String getSkipContent() {
        return skipContent;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }
}
