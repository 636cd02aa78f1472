// Stand-in for the Xiaomi SDK's state of one secure BLE connection, with the members its callers
// use: it connects over ConnectManager, runs the subclass's steps (process), may retry, and ends
// once (finish) through ConnectFinishTask, which hands code + extras to the owner's callback.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.mcu.McuMessage;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;

public abstract class BleConnectState {

    /** The owner's side: which device, and where the end result goes. */
    public interface Callback {
        String getMac();

        void onResult(int code, Bundle extras);
    }

    public Callback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Bundle extras = new Bundle();
    public boolean aborted;
    public boolean canceled;
    public boolean finished;
    public Runnable connectTask;
    public McuMessage mcuMessage;
    public int retryCount;
    public int maxRetry;
    public byte[] token;

    public BleConnectState(Callback callback) {
        this.callback = callback;
    }

    public String getMac() {
        return callback == null ? null : callback.getMac();
    }

    /** The mac ConnectManager addresses this connection by. */
    public String getConnection() {
        return getMac();
    }

    public byte[] getToken() {
        return token;
    }

    /** The steps run once the GATT services are discovered; each path ends with finish(this, code). */
    public abstract void process();

    public void start(BleConnectOptions options) {
        maxRetry = options == null ? 0 : options.connectRetry;
        retryCount = 0;
        connect();
    }

    private void connect() {
        final String mac = getMac();
        ServerLog.debug("secure connect " + ServerLog.maskMac(mac) + " try " + retryCount);
        ConnectManager.getInstance().connect(mac, (code, profile) -> {
            if (finished) return;
            if (aborted || canceled) {
                finish(this, -2);
            } else if (code == 0) {
                process();
            } else if (canRetry(this, extras)) {
                retry(this);
            } else {
                finish(this, code);
            }
        });
    }

    public void release() {
        finished = true;
    }

    public void disconnect() {
        ConnectManager.getInstance().disconnect(getMac());
    }

    public static boolean canRetry(BleConnectState state, Bundle extras) {
        return !state.aborted && !state.canceled && state.retryCount < state.maxRetry;
    }

    public static void retry(BleConnectState state) {
        state.retryCount++;
        state.connect();
    }

    public static boolean shouldRetry(BleConnectState state, int retryCount) {
        return canRetry(state, state.extras) && retryCount < state.maxRetry;
    }

    public static void startNext(BleConnectState state) {
        retry(state);
    }

    /** Ends with code 0 (failed = false) or -1 (failed = true). */
    public static void finish(BleConnectState state, boolean failed) {
        finish(state, failed ? -1 : 0);
    }

    public static void finish(BleConnectState state, int code) {
        if (state.finished) return;
        state.handler.post(new ConnectFinishTask(state, code, code != 0));
    }
}
