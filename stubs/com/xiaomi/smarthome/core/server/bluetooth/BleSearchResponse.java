// Stand-in for the Xiaomi SDK's AIDL search response; its Stub is the base of the connector's ScanCallback.
package com.xiaomi.smarthome.core.server.bluetooth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface BleSearchResponse extends IInterface {

    abstract class Stub extends Binder implements BleSearchResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
