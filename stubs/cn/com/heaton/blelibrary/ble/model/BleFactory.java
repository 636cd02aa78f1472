// Stand-in for Android-BLE's BleFactory (not served): makes the app's own device objects.
package cn.com.heaton.blelibrary.ble.model;

public abstract class BleFactory<T extends BleDevice> {
    public abstract T create(String address, String name);
}
