/*
 * Receives the result of one connect attempt as a code and a message.
 */
package com.xiaomi.tools.bleconnector;

public interface OnBleConnectListener {
    void onConnectResult(int code, String message);
}
