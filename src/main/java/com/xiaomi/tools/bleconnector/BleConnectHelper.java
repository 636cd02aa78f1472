/*
 * Entry points a caller uses to scan for, connect to and authenticate BLE devices through
 * BleCoreApi, SecureConnectManager and the device search manager. connect picks a fast or combo
 * connector from the auth mode in the device info's packet. bleStandardAuthBind registers a chain
 * of auth and bind launchers under the mac in SecureConnectManager's shared mActiveLauncher map
 * and then starts the auth task. Scans are described as a list of SearchTask steps and reported to
 * a ScanCallback, and stopScan queues a StopSearchTask to end them.
 */
package com.xiaomi.tools.bleconnector;

import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.bluetooth.SearchRequest;
import com.xiaomi.smarthome.core.entity.bluetooth.SearchTask;
import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleCoreApi;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleEventTracker;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleService;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectManager;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectOptions;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.standardauth.StandardAuthTask;
import com.xiaomi.smarthome.core.server.internal.device.DeviceSearchManager;
import com.xiaomi.smarthome.core.server.internal.device.StopSearchTask;
import com.xiaomi.smarthome.library.bluetooth.BleCallback;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BleConnectHelper {

    /**
     * Results reach listener only through onStart: -13 when a launcher for the mac is already
     * registered, -12 when no positive product id is known, and otherwise whatever code the auth
     * flow passes to onStart. onProgress, onSuccess and onFailure only log.
     */
    public void bleStandardAuthBind(BleDeviceInfo deviceInfo, OnBleConnectListener listener) {

        BleConnectOptions.Builder builder = new BleConnectOptions.Builder();
        // One connect retry with a 31 s timeout, and two service-discovery retries with 15 s each.
        builder.connectRetry = 1;
        builder.connectTimeout = 31000;
        builder.serviceDiscoverRetry = 2;
        builder.serviceDiscoverTimeout = 15000;
        BleConnectOptions connectOptions = new BleConnectOptions(builder);

        SecureConnectOptions connectOption = new SecureConnectOptions();
        connectOption.connectOptions = connectOptions;
        ServerLog.debug(String.format("BluetoothHelper bleStandardAuthBind model = %s, connectionOptions %s",
                BleCacheUtils.getPropModel(deviceInfo.getMac()), connectOption.connectOptions.toString()));

        // Any launcher still registered for this mac is dropped before the ongoing check below.
        clearState(deviceInfo.getMac());

        BleCallback callback = new BleCallback() {
            @Override
            public void onStart(int code, Bundle data) {
                ServerLog.debug(String.format("BluetoothHelper bleStandardAuthBind onLastResponse code %d, bundle %s", code, data != null ? data.toString() : null));
                if (listener != null) {
                    listener.onConnectResult(code, "");
                }

            }

            @Override
            public void onProgress(int code, Bundle data) {
                ServerLog.debug(String.format("BluetoothHelper bleStandardAuthBind onBindResponse code %d, bundle %s", code, data != null ? data.toString() : null));

            }

            @Override
            public void onSuccess(int code, Bundle data) {
                ServerLog.debug(String.format("BluetoothHelper bleStandardAuthBind onAuthResponse code %d, bundle %s", code, data != null ? data.toString() : null));

            }

            @Override
            public void onFailure(int code, Bundle data) {
                ServerLog.debug(String.format("BluetoothHelper bleStandardAuthBind onConnectResponse code %d, bundle %s", code, data != null ? data.toString() : null));

            }
        };

        String mac = deviceInfo.getMac();
        if (SecureConnectManager.mActiveLauncher.containsKey(mac)) {
            ServerLog.debug(String.format("bleStandardAuthBind for %s error: previous ongoing!!", ServerLog.maskMac(mac)));
            callback.onStart(-13, null);
            return;
        }

        int productId = ServerLog.getProductId(mac);
        if (productId <= 0) {
            ServerLog.debug(String.format("bleStandardAuthBind for %s error: productId invalid!!", ServerLog.maskMac(mac)));
            callback.onStart(-12, null);
            return;
        }

        // The chain launcher is put in mActiveLauncher before authTask.start, so it is already
        // registered by the time any auth callback runs; clearState removes it again.
        SecureConnectManager.AuthLauncher authLauncher = new SecureConnectManager.AuthLauncher(mac, callback);
        StandardAuthTask authTask = new StandardAuthTask(mac, productId, connectOption.connectOptions);
        SecureConnectManager.BindLauncher bindLauncher = new SecureConnectManager.BindLauncher(mac, authTask);
        SecureConnectManager.ChainLauncher chainLauncher = new SecureConnectManager.ChainLauncher(mac, authTask, bindLauncher);
        SecureConnectManager.mActiveLauncher.put(mac, chainLauncher);

        authTask.start(authLauncher);
    }

    public void clearState(String mac) {

        SecureConnectManager.mActiveLauncher.remove(mac);
    }

    public void connect(BleDeviceInfo info, BleConnectInfo connectInfo, OnBleConnectListener listener) {

        // A null info or empty mac fails at once with -1; listener itself must not be null.
        if (info == null || TextUtils.isEmpty(info.getMac())) {
            listener.onConnectResult(-1, "mac is null");
            return;
        }
        String mac = info.getMac();

        // Stored token, ltmk and pincode for the mac are reset before every attempt, so a
        // connection starts without earlier credentials.
        BleCacheUtils.removePropToken(mac);

        // A missing packet or authInfo counts as mode 0. Mode 0 uses BleFastConnector1, mode 2
        // uses BleComboConnector and also passes configType and passportUrl, and any other mode
        // fails with -1.
        int authMode = 0;
        if (info.getPacket() != null && info.getPacket().authInfo != null)
            authMode = info.getPacket().authInfo.authMode;
        if (authMode == 0 || authMode == 2) {
            String ssid = connectInfo.getSsid();
            String password = connectInfo.getPwd();
            long uid = connectInfo.getUid();
            String configType = connectInfo.getConfigType();
            String bindKey = connectInfo.getBindKey();
            String passportUrl = connectInfo.getPassportUrl();

            // The connector's data object is dropped; the listener gets only the code, with an
            // empty message.
            BleFastConnector1.BleFastConnectResponse response = new BleFastConnector1.BleFastConnectResponse() {
                @Override
                public void onResult(int code, Object data) {
                    listener.onConnectResult(code, "");
                }
            };
            boolean fastConnect = authMode == 0;
            if (fastConnect) {
                // Both connectors take the mac from connectInfo, not from info.
                new BleFastConnector1(uid, connectInfo.getMac(), ssid, password, bindKey).connect(response);
            } else {
                new BleComboConnector(uid, connectInfo.getMac(), ssid, password, bindKey, configType, passportUrl).connect(response);
            }

        } else {
            listener.onConnectResult(-1, "unkown auth mode");
        }
    }

    /**
     * Replaces the static BleEventTracker.productRequestAdapter, so the last handler set applies
     * to every caller; the null check throws if the tracker instance is unavailable.
     */
    public void setProductHandler(IBleProductHandler productHandler) {

        BleProductRequestAdapter adapter = new BleProductRequestAdapter(productHandler);
        BleService service = BleEventTracker.getInstance(BleConnectApp.getContext());
        Objects.requireNonNull(service);
        BleEventTracker.productRequestAdapter = adapter;
    }

    public void startScan(int timeInterval, OnBleSearchListener listener) {

        // A null listener returns without scanning and without any report.
        if (listener == null) return;

        List<SearchTask> tasks = new ArrayList<>();

        // Example with timeInterval 500: the request holds two tasks with duration 2 and interval
        // 500, then one with duration 1 and interval 10000; the third task leaves serviceUuids at
        // its default.
        for (int i = 0; i < 2; i++) {
            SearchTask task = new SearchTask();
            task.serviceUuids = null;
            task.duration = 2;
            task.interval = timeInterval;
            tasks.add(task);
        }

        SearchTask longDurationTask = new SearchTask();
        longDurationTask.duration = 1;
        longDurationTask.interval = 10000;
        tasks.add(longDurationTask);

        SearchRequest searchRequest = new SearchRequest();
        searchRequest.tasks = tasks;

        BleService service = BleEventTracker.getInstance(BleConnectApp.getContext());
        ScanCallback callback = new ScanCallback(this, listener);
        Objects.requireNonNull(service);
        // The listener reaches the search only through the ScanCallback wrapper.
        BleCoreApi.search(searchRequest, callback);
    }


    public void stopScan() {

        BleService service = BleEventTracker.getInstance(BleConnectApp.getContext());
        Objects.requireNonNull(service);
        DeviceSearchManager manager = DeviceSearchManager.getInstance();
        // Stopping is queued on the search manager's executor, so the search may still be running
        // when stopScan returns.
        manager.executor.execute(new StopSearchTask(manager));
    }
}
