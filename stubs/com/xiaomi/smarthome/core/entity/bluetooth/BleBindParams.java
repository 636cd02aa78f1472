// Stand-in for the Xiaomi SDK's bind parameters: the device's did and the device info it reported.
package com.xiaomi.smarthome.core.entity.bluetooth;

public class BleBindParams {
    public final String did;
    public final String info;

    public BleBindParams(String did, String info) {
        this.did = did;
        this.info = info;
    }
}
