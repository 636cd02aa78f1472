// Stand-in for the Xiaomi SDK's device decorator: fills a found device's name from the spec store.
package com.xiaomi.smarthome.core.server.internal.bluetooth.decorator;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.device.BtDevice;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;

public class BtDeviceDecorator {
    private static final BtDeviceDecorator INSTANCE = new BtDeviceDecorator();

    public static BtDeviceDecorator getInstance() {
        return INSTANCE;
    }

    public void decorate(BtDevice device) {
        String did = BleSpecStore.getDid(device.getMac());
        if (!TextUtils.isEmpty(did)) device.setDid(did);
        BleSpecStore.setModel(device.getMac(), device.getModel());
    }
}
