package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleResponse;

/**
 * Handler given to ServerLog.bindDevice. Neither onSuccess nor onError does anything, and the
 * constructor does not keep the response.
 */
public class BindResultHandler extends ResultHandler<Void, BleError> {
    public BindResultHandler(BleResponse<byte[]> response) {
    }

    @Override
    public void onSuccess(Void result) {

    }

    @Override
    public void onError(BleError bleError) {

    }
}
