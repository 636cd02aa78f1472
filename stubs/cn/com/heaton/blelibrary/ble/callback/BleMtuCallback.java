// Stand-in for Android-BLE's callback BleMtuCallback (the library is not served): a changed MTU.
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleMtuCallback<T> {
    public void onMtuChanged(BleDevice device, int mtu, int status) {
    }
}
