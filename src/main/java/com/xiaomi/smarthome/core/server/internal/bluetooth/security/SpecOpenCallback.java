/*
 * Carries the BLE connection state that an MCU spec listener works with, set once at construction
 * and never reassigned.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.mcu.McuMessage;

public class SpecOpenCallback implements McuMessage.McuSpecListener {

    public final BleConnectState connection;

    public SpecOpenCallback(BleConnectState connection){
        this.connection = connection;
    }
}
