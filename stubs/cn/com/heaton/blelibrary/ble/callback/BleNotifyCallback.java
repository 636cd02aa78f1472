// Stand-in for Android-BLE's callback BleNotifyCallback (the library is not served): notifications of a device's characteristic.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotifyCallback<T> {
    public void onChanged(T device, BluetoothGattCharacteristic characteristic) {
    }

    public void onNotifySuccess(T device) {
    }

    public void onNotifyFailed(T device, int failedCode) {
    }

    public void onNotifyCanceled(T device) {
    }
}
