/*
 * Starts a secured BLE session for a device id, allowing only one per device. Each method wraps
 * the caller's ISecureConnectResponse in a BleCallback, refuses a device already present in
 * SecureConnectManager.mActiveLauncher with code -13, and otherwise registers an ActiveConnection
 * before starting the operation. connectComboAuth runs a BleComboStandardAuthConnector with a
 * combo config. secureConnect first checks the product id, then picks a token or raw bind session
 * depending on a stored cipher key. The returned handler is null whenever no operation was
 * started.
 */
package com.xiaomi.tools.bleconnector;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleSecurityOperation;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectManager;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectOptions;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboStandardAuthConnector;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth.RawBindSession;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth.TokenBindSession;
import com.xiaomi.smarthome.library.bluetooth.BleCallback;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import com.xiaomi.smarthome.library.common.util.ByteUtils;

public class BleSecureConnector {
    /**
     * Shared by every call on this instance: one connect retry with a 35000 timeout and one
     * service-discovery retry with a 10000 timeout. Both methods pass this reference into their
     * sessions, so replacing it affects only sessions started afterwards.
     */
    public BleConnectOptions options = new BleConnectOptions.Builder()
            .setConnectRetry(1)
            .setConnectTimeout(35000)
            .setServiceDiscoverRetry(1)
            .setServiceDiscoverTimeout(10000)
            .build();

    /**
     * Returns the new session, or null when the device is busy, in which case the refusal is
     * reported only through the callback.
     */
    public ISecureConnectHandler connectComboAuth(String deviceId, BleComboWifiConfig config, final ISecureConnectResponse callback) throws RemoteException {
        BleSecurityOperation operation;
        BleConnectOptions options = this.options;
        SecureConnectOptions connectOptions = new SecureConnectOptions();
        connectOptions.connectOptions = options;
        // Every response call sits in its own try/catch, so an exception from the caller's
        // response, such as a RemoteException across a binder, is logged or printed and never
        // reaches the running operation.
        BleCallback bleCallback = new BleCallback() {
            @Override
            public void onFailure(int code, Bundle data) {
                try {
                    callback.onKeyResult(code, data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int code, Bundle data) {
                try {
                    callback.onStepResult(code, data);
                } catch (Throwable e) {
                    ServerLog.error(ServerLog.formatException(e));
                }
            }

            @Override
            public void onStart(int code, Bundle data) {
                try {
                    callback.onBindResult(code, data);
                } catch (Throwable e) {
                    ServerLog.error(ServerLog.formatException(e));
                }
            }

            @Override
            public void onSuccess(int code, Bundle data) {
                try {
                    callback.onLogResult(code, data);
                } catch (Throwable e) {
                    ServerLog.error(ServerLog.formatException(e));
                }
            }
        };
        SecureConnectManager.SecureConnectSession connectSession = null;
        // An entry already present for this device means an earlier operation is still registered;
        // onStart reports -13 with no data and nothing else happens.
        if (SecureConnectManager.mActiveLauncher.containsKey(deviceId)) {
            ServerLog.warn(String.format("bleComboStandardAuth for %s error: previous ongoing!!", ServerLog.getLogTag(deviceId)));
            bleCallback.onStart(-13, null);
        } else {
            SecureConnectManager.ConnectRequest request = new SecureConnectManager.ConnectRequest(deviceId, bleCallback);
            int productId = ServerLog.getProductId(deviceId);
            operation = new BleComboStandardAuthConnector(deviceId, productId, config, connectOptions.connectOptions);
            connectSession = new SecureConnectManager.SecureConnectSession(deviceId, operation);
            SecureConnectManager.ActiveConnection activeConnection = new SecureConnectManager.ActiveConnection(deviceId, operation, connectSession);
            // The entry is registered before start runs, so a call for the same device made while
            // the operation starts is already refused as busy.
            SecureConnectManager.mActiveLauncher.put(deviceId, activeConnection);
            operation.start(request);
        }
        return connectSession;
    }

    /**
     * Runs three checks in turn: busy device (-13), then product id (-12), then the cipher-key
     * choice of session. It returns the new session only when all pass, and null otherwise.
     */
    public ISecureConnectHandler secureConnect(String deviceId, final ISecureConnectResponse callback) throws RemoteException {
        BleSecurityOperation bleSecurityOperation;
        BleConnectOptions bleConnectOptions = this.options;
        SecureConnectOptions secureConnectOptions = new SecureConnectOptions();
        secureConnectOptions.connectOptions = bleConnectOptions;

        BleCallback bleCallback = new BleCallback() {
            @Override
            public void onFailure(int code, Bundle data) {
                try {
                    callback.onKeyResult(code, data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int code, Bundle data) {
                try {
                    callback.onStepResult(code, data);
                } catch (Throwable e) {
                    ServerLog.error(ServerLog.formatException(e));
                }
            }

            @Override
            public void onStart(int code, Bundle data) {
                try {
                    callback.onBindResult(code, data);
                } catch (Throwable e) {
                    ServerLog.error(ServerLog.formatException(e));
                }
            }

            @Override
            public void onSuccess(int code, Bundle data) {
                try {
                    callback.onLogResult(code, data);
                } catch (Throwable e) {
                    ServerLog.error(ServerLog.formatException(e));
                }
            }
        };

        SecureConnectManager.SecureConnectSession secureConnectSession = null;
        if (SecureConnectManager.mActiveLauncher.containsKey(deviceId)) {
            ServerLog.warn(String.format("SecureConnect for %s error: previous ongoing!!", ServerLog.getLogTag(deviceId)));
            bleCallback.onStart(-13, null);
        } else {
            int productId = ServerLog.getProductId(deviceId);
            // Zero or negative product ids stop here: for example, getProductId returning 0 leads
            // to onStart(-12, null) and a null return, and no entry is added to mActiveLauncher.
            if (productId <= 0) {
                ServerLog.warn(String.format("SecureConnect for %s error: productId invalid!!", ServerLog.getLogTag(deviceId)));
                bleCallback.onStart(-12, null);
            } else {
                byte[] cipherKey = BleSpecStore.getCipherKey(deviceId);
                SecureConnectManager.ConnectRequest connectRequest = new SecureConnectManager.ConnectRequest(deviceId, bleCallback);
                BleConnectOptions sessionOptions = secureConnectOptions.connectOptions;
                // without a stored key the token session is used, otherwise the key is handed to the raw session
                if (ByteUtils.isEmpty(cipherKey)) {
                    bleSecurityOperation = new TokenBindSession(deviceId, productId, sessionOptions);
                } else {
                    bleSecurityOperation = new RawBindSession(deviceId, productId, cipherKey, sessionOptions);
                }

                // The session handed back to the caller and the registered ActiveConnection wrap
                // the same operation instance.
                SecureConnectManager.SecureConnectSession newSession = new SecureConnectManager.SecureConnectSession(deviceId, bleSecurityOperation);
                SecureConnectManager.ActiveConnection activeConnection = new SecureConnectManager.ActiveConnection(deviceId, bleSecurityOperation, newSession);
                SecureConnectManager.mActiveLauncher.put(deviceId, activeConnection);
                bleSecurityOperation.start(connectRequest);

                // This is the only path that sets a non-null return value.
                secureConnectSession = newSession;
            }
        }
        return secureConnectSession;
    }
}
