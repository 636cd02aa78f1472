// Stand-in for the Xiaomi SDK's BLE core entry points that the connector calls: search (LE scan
// over the BLE library stand-in, each MiOT advertisement recognised into a model and handed to the
// connector's ScanCallback), characteristic write, and the device-bind report to the cloud (through
// the app's product handler).
package com.xiaomi.smarthome.core.server.internal.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.entity.bluetooth.BleBindParams;
import com.xiaomi.smarthome.core.entity.bluetooth.SearchRequest;
import com.xiaomi.smarthome.core.entity.bluetooth.SearchTask;
import com.xiaomi.smarthome.core.server.bluetooth.BleSearchResponse;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleKeyValuePair;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetRequest;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.DeviceRecognizer;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;
import com.xiaomi.tools.bleconnector.BleScanFoundCallback;
import com.xiaomi.tools.bleconnector.ScanCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class BleCoreApi {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ScanCallback current;
    private static final Set<String> reported = new HashSet<>();

    /**
     * Runs the request's tasks one after another (each scans for the task's interval in ms, at
     * least 1 s), then reports onSearchFinished. Devices are reported once per search.
     */
    public static void search(SearchRequest request, BleSearchResponse response) {
        stopScan();
        current = (ScanCallback) response;
        reported.clear();
        runTask(current, request.tasks == null ? new ArrayList<>() : new ArrayList<>(request.tasks), 0);
    }

    private static void runTask(final ScanCallback callback, final List<SearchTask> tasks, final int index) {
        if (callback != current) return;
        if (index >= tasks.size()) {
            current = null;
            callback.listener.onSearchFinished();
            return;
        }
        long period = Math.max(1000, tasks.get(index).interval);
        Ble<BleDevice> ble = Ble.getInstance();
        ble.startScan(new BleScanCallback<BleDevice>() {
            @Override
            public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
                if (callback != current || !reported.add(device.getBleAddress())) return;
                BluetoothSearchResult result = new BluetoothSearchResult(
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getBleAddress()), rssi, scanRecord);
                result.name = device.getBleName();
                DeviceRecognizer.getInstance().recognize(result, new BleScanFoundCallback(callback, result));
            }

            @Override
            public void onStop() {
                runTask(callback, tasks, index + 1);
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (callback == current) {
                    current = null;
                    callback.listener.onSearchCanceled();
                }
            }
        }, period);
    }

    private static void stopScan() {
        ScanCallback old = current;
        current = null;
        Ble<BleDevice> ble = Ble.getInstance();
        if (ble.isScanning()) ble.stopScan();
        if (old != null) old.listener.onSearchCanceled();
    }

    public static void stopSearch() {
        MAIN.post(BleCoreApi::stopScan);
    }

    public static void write(String mac, UUID service, UUID character, byte[] data, final BleServiceCallback callback) {
        ConnectManager.getInstance().write(mac, service, character, data, (code, v) -> {
            try {
                if (callback != null) callback.onResult(code, null);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Sends a cloud request through the app's product handler; the answer is parsed as {"code":0,"result":..}. */
    public static void sendRequest(String path, JSONObject data, ResponseCallback callback) {
        BleCoreDelegate delegate = BleEventTracker.productRequestAdapter;
        if (delegate == null) {
            callback.onFailed(-1, "no product handler");
            return;
        }
        List<BleKeyValuePair> params = new ArrayList<>();
        params.add(new BleKeyValuePair("data", data.toString()));
        delegate.sendRequest(new BleNetRequest(new BleNetRequest.BleNetRequestBuilder().setMethod("POST").setUrl(path).setQueries(params)), callback);
    }

    /** Reports the bind to the cloud (path /v2/device/bltbind_info); errors go to the handler's onError. */
    public static void bindDevice(BleBindParams params, final ResultHandler<Void, BleError> handler) {
        JSONObject data = new JSONObject();
        try {
            data.put("did", params.did);
            data.put("info", params.info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        sendRequest("/v2/device/bltbind_info", data, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                handler.handler.obtainMessage(1, null).sendToTarget();
            }

            @Override
            public void onFailed(int code, String msg) {
                handler.handler.obtainMessage(2, new BleError(code, msg)).sendToTarget();
            }
        });
    }
}
