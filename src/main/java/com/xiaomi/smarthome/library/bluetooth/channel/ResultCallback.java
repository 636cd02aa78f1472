/*
 * Reports an int result; the ack, ctr and data callbacks treat 0 as success.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

public interface ResultCallback {
    void onResult(int result);
}
