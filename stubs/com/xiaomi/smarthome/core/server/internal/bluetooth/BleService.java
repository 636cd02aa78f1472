// Stand-in for the Xiaomi SDK's in-process BLE service: the object the connector asks for before
// each call; it holds the context and makes sure the BLE library is set up.
package com.xiaomi.smarthome.core.server.internal.bluetooth;

import android.content.Context;

import cn.com.heaton.blelibrary.ble.Ble;

public class BleService {
    public final Context context;

    public BleService(Context context) {
        this.context = context;
        Ble.options().create(context, new Ble.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failed(int code) {
                android.util.Log.w("BleService", "BLE init failed " + code);
            }
        });
    }
}
