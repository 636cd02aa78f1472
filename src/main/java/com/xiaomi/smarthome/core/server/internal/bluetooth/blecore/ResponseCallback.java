/*
 * Listener for a raw response string, or a failure code with message.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

public interface ResponseCallback {
    void onSuccess(String response);

    void onFailed(int code, String msg);
}
