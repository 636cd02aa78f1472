/*
 * Handles the result of turning on spec WRITE notifications for the connection held by the wrapped
 * SpecNotifyCallback. On code 0 it tracks event 23, marks the device's MAC as opened in
 * BleSpecStore, broadcasts the spec protocol action carrying that MAC, and returns. On any other
 * code it tracks the error code and failure event, then either starts the next attempt on the same
 * connection state or finishes that state and disconnects.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.content.Intent;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleEventTracker;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.library.bluetooth.BleHelper;
import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseListener;

/**
 * 打开 spec WRITE 通知的结果回调
 */

public class SpecWriteNotifyCallback implements ConnectResponseListener<Void> {

    public final SpecNotifyCallback notifyCallback;

    public SpecWriteNotifyCallback(SpecNotifyCallback notifyCallback){
        this.notifyCallback = notifyCallback;
    }
    
    @Override
    public void onResponse(int code, Void data) {
        // Zero is the only success code; every other value, including negatives, takes the failure
        // path.
        if (code == 0) {
            BleEventTracker.instance.track(23, 0);
            ServerLog.debug("open spec WRITE notify success");
            BleSpecStore.markOpened(notifyCallback.connectState.getMac());
            String mac = this.notifyCallback.connectState.getMac();
            // Receivers identify the device by the "mac" extra on this action.
            Intent intent = new Intent("com.xiaomi.smarthome.support.ble.spec.protocol");
            intent.putExtra("mac", mac);
            BleHelper.appContext.sendBroadcast(intent);
            return;
        } else {
            BleEventTracker.instance.track(23, "error_code", String.valueOf(code));
            ServerLog.debug("open spec WRITE notify <<Fail>> code=" + code);
            BleEventTracker.instance.track(23, 3);
        }
        // Runs after failure only; the owner and its retry count decide, not code.
        if (BleConnectState.shouldRetry(this.notifyCallback.connectState, this.notifyCallback.connectState.retryCount)) {
            BleConnectState.startNext(this.notifyCallback.connectState);
        } else {
            // The state is finished, with true, before the link is dropped.
            BleConnectState.finish(this.notifyCallback.connectState, true);
            this.notifyCallback.connectState.disconnect();
        }
    }

}
