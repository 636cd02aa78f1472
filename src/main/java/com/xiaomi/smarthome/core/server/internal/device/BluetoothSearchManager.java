/*
 * Holds the shared state of a Bluetooth device search: the pending scheduled search task, the
 * client listener for found devices and end-of-search events, and a map of recognized devices
 * keyed by MAC address. Each found scan result goes to DeviceRecognizer together with a
 * SearchResultHandler, which stores recognized devices through addDevice and forwards them to the
 * listener. On stop or cancel, the future and the listener are cleared and the new search state is
 * published to CoreStateManager, so a later search has to register its listener again.
 */
package com.xiaomi.smarthome.core.server.internal.device;

import com.xiaomi.smarthome.core.entity.device.BtDevice;
import com.xiaomi.smarthome.core.server.CoreStateManager;
import com.xiaomi.smarthome.core.server.internal.bluetooth.ClientSearchResponse;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.DeviceRecognizer;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResponse;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;
import com.xiaomi.smarthome.library.bluetooth.search.DeviceSearchResponse;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class BluetoothSearchManager {
    /**
     * Volatile so that a thread reading a non-null value through the double-checked locking in
     * getInstance sees a fully constructed manager.
     */
    public static volatile BluetoothSearchManager instance;
    /**
     * Null when no search is pending; the stop and cancel paths reset it.
     */
    public ScheduledFuture searchFuture;
    public ScheduledExecutorService executor;
    /**
     * Set to null after a stop or cancel callback, so a listener is not told about the end of a
     * search twice.
     */
    public ClientSearchResponse searchListener;
    /**
     * Guarded by synchronizing on the map itself, as addDevice does.
     */
    public HashMap<String, Device> deviceMap;

    /**
     * The first null check skips the lock once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from each creating a manager.
     */
    public static BluetoothSearchManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothSearchManager.class) {
                if (instance == null) {
                    instance = new BluetoothSearchManager();
                }
            }
        }
        return instance;
    }

    public BluetoothSearchManager() {
        // Search callback; the created instance is not kept
        new BluetoothSearchResponse() {
            @Override
            public void onDeviceFounded(Object o) {
                BluetoothSearchResult result = (BluetoothSearchResult) o;
                BluetoothSearchManager manager = BluetoothSearchManager.this;
                // The handler carries this manager and the raw result, so a recognized device can
                // be built from the scan data and added here.
                DeviceRecognizer.getInstance().recognize(result, new SearchResultHandler(manager, result));
            }

            @Override
            public void onSearchStopped() {
                BluetoothSearchManager manager = BluetoothSearchManager.this;
                manager.searchFuture = null;
                CoreStateManager.setBlueToothSearchState("action.search.stop");
                DeviceSearchResponse listener = manager.searchListener;
                if (listener != null) {
                    listener.onSearchStopped();
                }
                manager.searchListener = null;
            }

            @Override
            public void onSearchCanceled() {
                BluetoothSearchManager.notifySearchCanceled(BluetoothSearchManager.this);
            }

            @Override
            public void onSearchStarted() {}
        };
        this.deviceMap = new HashMap<>();
        new HashMap<>();
        // A single-thread scheduler runs its scheduled tasks one at a time.
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Follows the same steps as the stop path but publishes the cancel state and calls
     * onSearchCanceled; the listener is read into a local once before the null check.
     */
    public static void notifySearchCanceled(BluetoothSearchManager manager) {
        manager.searchFuture = null;
        CoreStateManager.setBlueToothSearchState("action.search.cancel");
        DeviceSearchResponse listener = manager.searchListener;
        if (listener != null) {
            listener.onSearchCanceled();
        }
        manager.searchListener = null;
    }

    /**
     * The first device stored for a MAC is kept: returns true only when the MAC was absent, and
     * false for a duplicate, leaving the stored device unchanged.
     */
    public final boolean addDevice(BtDevice btDevice) {
        synchronized (this.deviceMap) {
            if (!this.deviceMap.containsKey(btDevice.getMac())) {
                this.deviceMap.put(btDevice.getMac(), btDevice);
                return true;
            }
            return false;
        }
    }
}
