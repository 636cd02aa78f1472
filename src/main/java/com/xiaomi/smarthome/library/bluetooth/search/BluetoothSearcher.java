/*
 * Base searcher that holds the adapter and the active callback. Cancel and stop notify that
 * callback directly on the calling thread, then clear it, so a second call does nothing.
 */
package com.xiaomi.smarthome.library.bluetooth.search;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

public class BluetoothSearcher  {
    public BluetoothAdapter adapter;

    public SearchCallback callback;

    public void startSearch(UUID[] serviceUUIDs, SearchCallback callback) {
        // Not supported by the base searcher.
        throw null;
    }

    public void cancel() {
        if (this.callback != null) {
            this.callback.onSearchCanceled();
        }

        this.callback = null;
    }

    public void stop() {
        if (this.callback != null) {
            this.callback.onSearchStopped();
        }

        this.callback = null;
    }

}
