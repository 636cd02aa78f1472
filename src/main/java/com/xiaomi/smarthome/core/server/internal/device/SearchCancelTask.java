/*
 * Cancels a pending search on the manager, tells its listener and clears it, and then, whether or
 * not a search was pending, removes the search response from BluetoothSearchHelper.
 */
package com.xiaomi.smarthome.core.server.internal.device;

import com.xiaomi.smarthome.core.server.CoreStateManager;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchHelper;

public class SearchCancelTask implements Runnable {
    public final BluetoothSearchManager manager;

    public SearchCancelTask(BluetoothSearchManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // A missing or already finished future means there is nothing to cancel, so no cancel
        // event is sent.
        if (!(this.manager.searchFuture == null || this.manager.searchFuture.isDone())) {
            try {
                // Passing true interrupts the task if it is running.
                this.manager.searchFuture.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.manager.searchFuture = null;
            CoreStateManager.setBlueToothSearchState("action.search.cancel");
            if (this.manager.searchListener != null) {
                this.manager.searchListener.onSearchCanceled();
            }
            this.manager.searchListener = null;
        }
        BluetoothSearchHelper.Holder.INSTANCE.setSearchResponse(null);
    }
}
