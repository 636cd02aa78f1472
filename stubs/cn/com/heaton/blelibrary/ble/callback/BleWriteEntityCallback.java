// Stand-in for Android-BLE's callback BleWriteEntityCallback (the library is not served): a write of large data in packets.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleWriteEntityCallback<T> {
    public void onWriteSuccess() {
    }

    public void onWriteFailed() {
    }
}
