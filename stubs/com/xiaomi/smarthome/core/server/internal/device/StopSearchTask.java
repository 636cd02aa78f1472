// Stand-in for the Xiaomi SDK's task that stops the running device search.
package com.xiaomi.smarthome.core.server.internal.device;

public class StopSearchTask implements Runnable {
    public final DeviceSearchManager manager;

    public StopSearchTask(DeviceSearchManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.stopSearch();
    }
}
