/*
 * Callback taking any number of untyped arguments; listeners cast them themselves.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

public interface EventListener {
    void onEvent(Object... params);
}
