// Stand-in for the Xiaomi SDK's standard-auth bind of a pure BLE device. Before connecting it asks the
// cloud for a did (path ".../bltapplydid", data {"did","mac","model","token"}, answer {"code":0,"did":..});
// then the token register step runs (TokenBindSession); after it the bind is reported to the cloud
// (path ".../ble_standard_bind", data {"did","token","beacon_key","props":[..]}, answer {"code":0,..})
// and the bind characteristic is read (TokenBindSession's server bind).
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.standardauth;

import android.os.Bundle;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleCoreApi;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectManager;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth.TokenBindSession;
import com.xiaomi.smarthome.library.bluetooth.BleCallback;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import com.xiaomi.smarthome.library.common.util.ByteUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandardAuthTask extends TokenBindSession {
    public static final String PATH_APPLY_DID = "/v2/device/bltapplydid";
    public static final String PATH_STANDARD_BIND = "/v2/device/ble_standard_bind";

    public StandardAuthTask(String mac, int productId, BleConnectOptions options) {
        super(mac, productId, options);
    }

    public void start(SecureConnectManager.AuthLauncher launcher) {
        start((SecureConnectManager.ConnectRequest) launcher);
    }

    @Override
    public void onConnectRequest(final BleCallback callback) {
        this.callback = callback;
        JSONObject data = new JSONObject();
        try {
            data.put("did", "");
            data.put("mac", mac);
            data.put("model", BleSpecStore.getModel(mac));
            data.put("token", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BleCoreApi.sendRequest(PATH_APPLY_DID, data, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                String did = parse(response).optString("did");
                if (did.isEmpty()) {
                    finish(-30);
                    return;
                }
                BleSpecStore.setDid(mac, did);
                StandardAuthTask.super.onConnectRequest(callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                ServerLog.warn("bltapplydid failed " + code + " " + msg);
                finish(-30);
            }
        });
    }

    @Override
    public void onBindResult(final int code, final Bundle bundle) {
        byte[] newToken = bundle.getByteArray("key_token");
        JSONObject data = new JSONObject();
        try {
            data.put("did", BleSpecStore.getDid(mac));
            data.put("token", ByteUtils.toHex(newToken));
            data.put("beacon_key", "");
            JSONArray props = new JSONArray();
            props.put(new JSONObject().put("key", "model").put("value", BleSpecStore.getModel(mac)));
            data.put("props", props);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BleCoreApi.sendRequest(PATH_STANDARD_BIND, data, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject json = parse(response);
                if (json.optInt("code", 0) != 0) {
                    finish(-31);
                } else {
                    StandardAuthTask.super.onBindResult(code, bundle);
                }
            }

            @Override
            public void onFailed(int failCode, String msg) {
                finish(-31);
            }
        });
    }

    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response == null || response.isEmpty() ? "{}" : response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
