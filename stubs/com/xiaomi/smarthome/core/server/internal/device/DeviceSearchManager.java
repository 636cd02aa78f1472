// Stand-in for the Xiaomi SDK's device search manager: the executor the connector stops a search on.
package com.xiaomi.smarthome.core.server.internal.device;

import com.xiaomi.smarthome.core.server.internal.bluetooth.BleCoreApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceSearchManager {
    private static final DeviceSearchManager INSTANCE = new DeviceSearchManager();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DeviceSearchManager getInstance() {
        return INSTANCE;
    }

    public void stopSearch() {
        BleCoreApi.stopSearch();
    }
}
