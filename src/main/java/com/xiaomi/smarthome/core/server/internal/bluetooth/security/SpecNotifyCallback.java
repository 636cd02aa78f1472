/*
 * Handles the result of opening the spec READ notification on a BLE connection. On success it
 * closes reporter step 23 with status 0 and reopens that step for the next characteristic. It then
 * passes the connection, the service UUID and charUuid26 to ConnectManager, with a
 * SpecWriteNotifyCallback taking the next response. On failure it records the code on step 23 and
 * either retries through BleConnectState or finishes the attempt as failed and disconnects.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleEventTracker;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;
import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseListener;
import com.xiaomi.smarthome.report.BleReporter;

import java.util.UUID;

public class SpecNotifyCallback implements ConnectResponseListener<Void> {
    public final BleConnectState connectState;

    public SpecNotifyCallback(BleConnectState state)
    {
        connectState = state;
    }

    @Override
    public void onResponse(int code, Void data)
    {
        // Code 0 is success. Any other code is reported on step 23 with status 3 and its
        // error_code, then retried or finished.
        if (code == 0)
        {
            BleEventTracker.reporter.step(23, 0);
            ServerLog.d("open spec READ notify success ");
            // Step 23 is begun again right after closing, and its char parameter is set to the
            // UUID about to be used, so the next notification's outcome is tracked under the same
            // step.
            BleEventTracker.reporter.begin(23);
            BleReporter reporter = BleEventTracker.reporter;
            UUID uuid = GattUuids.charUuid26;
            reporter.param(23, "char", uuid.toString());
            ConnectManager.getInstance().connect(connectState.getConnection(), GattUuids.serviceUuid, uuid, new SpecWriteNotifyCallback(this));
        } else
        {
            // The error code is attached before step 23 is closed with status 3, so the failure
            // step carries the code that caused it.
            BleEventTracker.reporter.param(23, "error_code", String.valueOf(code));
            BleEventTracker.reporter.step(23, 3);
            ServerLog.d((new StringBuilder()).append("open spec READ notify <<Fail>>,onResponse code=").append(code).toString());
            // Retry while allowed, otherwise give up and drop the connection
            if (BleConnectState.canRetry(connectState, connectState.extras))
            {
                BleConnectState.retry(connectState);
            } else
            {
                BleConnectState.finish(connectState, true);
                connectState.disconnect();
            }
        }
    }
}
