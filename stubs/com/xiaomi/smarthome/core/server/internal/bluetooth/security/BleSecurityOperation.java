// Stand-in for the Xiaomi SDK's secure-connect operation: one device, one connect request; it runs
// its BleConnectState, then onBindResult / onConnectResult, and finish hands the end result to the
// requester's BleCallback (onStart with the code and the result bundle) and frees the device.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.smarthome.core.server.bluetooth.IBleResponse;
import com.xiaomi.smarthome.library.bluetooth.BleCallback;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import com.xiaomi.smarthome.library.bluetooth.BleHelper;

public abstract class BleSecurityOperation {
    public String mac;
    public String deviceId;
    public int productId;
    public byte[] token;
    public BleConnectOptions options;
    public Bundle bundle = new Bundle();
    public Bundle resultData = new Bundle();
    public boolean cancelRequested;
    public final long sessionId = System.currentTimeMillis();
    public BleCallback callback;

    public final BleConnectState.Callback stateListener = new BleConnectState.Callback() {
        @Override
        public String getMac() {
            return mac;
        }

        @Override
        public void onResult(int code, Bundle extras) {
            if (extras != null) bundle.putAll(extras);
            if (code == 0) {
                onBindResult(code, bundle);
            } else {
                finish(code);
            }
        }
    };

    public BleSecurityOperation(String mac, int productId, BleConnectOptions options) {
        this.mac = mac;
        this.deviceId = mac;
        this.productId = productId;
        this.options = options;
    }

    public BleSecurityOperation(String mac, int productId, byte[] token, BleConnectOptions options) {
        this(mac, productId, options);
        this.token = token;
    }

    public abstract BleConnectState getConnectState();

    public void start(SecureConnectManager.ConnectRequest request) {
        onConnectRequest(request.callback);
    }

    public void onConnectRequest(BleCallback callback) {
        this.callback = callback;
        BleConnectState state = getConnectState();
        if (state.callback == null) state.callback = stateListener;
        state.start(options);
    }

    public void onBindResult(int code, Bundle bundle) {
        onConnectResult(code, bundle);
    }

    public void onConnectResult(int code, Bundle bundle) {
        finish(code);
    }

    public void handleRequest(int request, Bundle bundle, IBleResponse response) {
    }

    public void cancel() {
    }

    public void abort() {
        BleConnectState state = getConnectState();
        if (state != null) {
            state.aborted = true;
            BleConnectState.finish(state, -2);
        }
    }

    public void notifyResult(String action, int code, Bundle data) {
        broadcastAction(action, code, data);
    }

    public void broadcastAction(String action, int code, Bundle data) {
        Intent intent = new Intent(action);
        intent.putExtra("key_code", code);
        intent.putExtra("key_mac", mac);
        if (data != null) intent.putExtras(data);
        if (BleHelper.appContext != null) BleHelper.appContext.sendBroadcast(intent);
    }

    public void finish(int code) {
        SecureConnectManager.mActiveLauncher.remove(mac);
        BleCallback cb = callback;
        callback = null;
        if (cb != null) {
            Bundle out = new Bundle(bundle);
            out.putAll(resultData);
            cb.onStart(code, out);
        }
    }
}
