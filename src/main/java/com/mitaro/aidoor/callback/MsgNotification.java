/*
 * Callback that hands a received JSONObject to its implementer.
 */
package com.mitaro.aidoor.callback;

import org.json.JSONObject;

public interface MsgNotification {
    void receMsg(JSONObject object);
}
