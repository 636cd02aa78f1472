// Stand-in for the Xiaomi SDK's per-device store of what the BLE core learns about a device (name,
// did, model, token, bind status, scan record ...), keyed by mac, held in memory and saved to
// SharedPreferences through PreferencesSaver.
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.server.internal.bluetooth.BleEventTracker;
import com.xiaomi.smarthome.library.bluetooth.BleHelper;
import com.xiaomi.smarthome.library.bluetooth.connect.BleGattProfile;
import com.xiaomi.smarthome.library.common.util.ByteUtils;

import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BleSpecStore {
    private static final Map<String, DeviceInfo> INFOS = new HashMap<>();
    private static final Map<String, byte[]> SCAN_RECORDS = new HashMap<>();
    private static final Map<String, Integer> RSSI = new HashMap<>();
    private static final Set<String> OPENED = new HashSet<>();
    private static final Map<String, String> VERSIONS = new HashMap<>();

    public static synchronized DeviceInfo get(String mac) {
        String key = mac == null ? "" : mac.toUpperCase();
        DeviceInfo info = INFOS.get(key);
        if (info == null) {
            info = new DeviceInfo();
            info.mac = mac;
            INFOS.put(key, info);
        }
        return info;
    }

    private static void save(String mac) {
        Context context = BleHelper.appContext;
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("ble_spec_store", Context.MODE_PRIVATE);
        new PreferencesSaver(new DeviceProperty(), prefs, mac == null ? "" : mac.toUpperCase(), get(mac)).save();
    }

    private static void extra(String mac, String key, String value) {
        try {
            get(mac).extras.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        save(mac);
    }

    public static void setName(String mac, String v) { get(mac).name = v; save(mac); }
    public static void setDid(String mac, String v) { get(mac).did = v; save(mac); }
    public static void setDesc(String mac, String v) { get(mac).desc = v; save(mac); }
    public static void setBoundStatus(String mac, int v) { get(mac).boundStatus = v; save(mac); }
    public static void setBindStatus(String mac, int v) { setBoundStatus(mac, v); }
    public static void setOwnerId(String mac, String v) { get(mac).ownerId = v; save(mac); }
    public static void setOwnerName(String mac, String v) { get(mac).ownerName = v; save(mac); }
    public static void setPermitLevel(String mac, int v) { get(mac).permitLevel = v; save(mac); }
    public static void setIntValue(String mac, int v) { get(mac).type = v; save(mac); }
    public static void setGattProfile(String mac, BleGattProfile v) { get(mac).gattProfile = v; }
    public static void setLtmk(String mac, String v) { get(mac).encryptedLtmk = v; save(mac); }
    public static void setLtmkEncryptType(String mac, int v) { get(mac).ltmkEncryptType = v; save(mac); }
    public static void setPincode(String mac, String v) { get(mac).pincode = v; save(mac); }
    public static void setShowPincode(String mac, boolean v) { get(mac).showPincode = v; save(mac); }
    public static void setProperty(String mac, String key, String v) { extra(mac, key, v); }
    public static void setBeaconName(String mac, String v) { extra(mac, "beacon_name", v); }
    public static void setSmac(String mac, String v) { extra(mac, "smac", v); }
    public static void setCode18Value(String mac, String v) { extra(mac, "code18", v); }
    public static void setCode20Value(String mac, String v) { extra(mac, "code20", v); }
    public static void setCode25Value(String mac, String v) { extra(mac, "code25", v); }
    public static void setCode26Value(String mac, String v) { extra(mac, "code26", v); }
    public static void setCode27Value(String mac, String v) { extra(mac, "code27", v); }

    public static void setModel(String mac, String model) {
        DeviceInfo info = get(mac);
        info.model = model;
        BleCoreDelegateHolder.fillProductId(info);
        save(mac);
    }

    /** The token as hex; an empty token clears it. */
    public static void setToken(String mac, String tokenHex) {
        get(mac).keyHex = tokenHex;
        get(mac).accessToken = tokenHex;
        save(mac);
    }

    public static void setToken(String mac, byte[] token) {
        setToken(mac, ByteUtils.isEmpty(token) ? "" : ByteUtils.toHex(token));
    }

    public static synchronized void setScanRecord(String mac, byte[] record) { SCAN_RECORDS.put(mac, record); }
    public static synchronized byte[] getScanRecord(String mac) { return SCAN_RECORDS.get(mac); }
    public static synchronized void setRssi(String mac, int rssi) { RSSI.put(mac, rssi); }
    public static synchronized void markOpened(String mac) { OPENED.add(mac); }
    public static synchronized boolean isOpened(String mac) { return OPENED.contains(mac); }
    public static synchronized void saveVersion(String mac, String version) { VERSIONS.put(mac, version); }
    public static synchronized String getVersion(String mac) { return VERSIONS.get(mac); }

    public static String getDid(String mac) { return get(mac).did; }
    public static String getModel(String mac) { return get(mac).model == null ? "" : get(mac).model; }

    /** The spec type: 2 when the device is bound (bound status 2), else 0. */
    public static int getSpecType(String mac) { return get(mac).boundStatus == 2 ? 2 : 0; }

    public static int getProductId(String mac) {
        DeviceInfo info = get(mac);
        if (info.productId <= 0) BleCoreDelegateHolder.fillProductId(info);
        return info.productId;
    }

    /** The session key (the device token), or empty bytes when none is stored. */
    public static byte[] getCipherKey(String mac) {
        String hex = get(mac).keyHex;
        return TextUtils.isEmpty(hex) ? ByteUtils.EMPTY_BYTES : ByteUtils.fromHex(hex);
    }

    public static byte[] toKeyBytes(String mac) {
        return getCipherKey(mac);
    }

    private static class BleCoreDelegateHolder {
        static void fillProductId(DeviceInfo info) {
            if (!TextUtils.isEmpty(info.model) && BleEventTracker.productRequestAdapter != null) {
                info.productId = BleEventTracker.productRequestAdapter.getProductIdByModel(info.model);
            }
        }
    }
}
