/*
 * Stores per-device Bluetooth properties, keyed by mac, in BleSpecStore. Each setProp method wraps
 * one value in a Bundle under "extra.value" and passes it with a type code to setBluetoothCache.
 * setBluetoothCache unpacks the value with the Bundle getter that matches the code and calls the
 * matching BleSpecStore setter. The static block prepares SecurityCache's key store once, when the
 * class is first used, and getPropModel reads a value back through the event tracker's queryCache.
 * removePropToken chains several setters to reset a device's stored credentials.
 */
package com.xiaomi.tools.bleconnector;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.smarthome.cache.SecurityCache;
import com.xiaomi.smarthome.cache.keystore.SecureKeyStore;
import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleEventTracker;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.library.bluetooth.connect.BleGattProfile;
import com.xiaomi.smarthome.library.log.LogUtils;
import com.xiaomi.tools.utils.BytesUtils;

import java.util.Objects;

/**
 * Provide the ability to read & save cache for ble devices.
 */
public class BleCacheUtils {

    /**
     * Type codes understood by setBluetoothCache. Codes 7, 12, 14, 18, 20 and 25 to 27 are also
     * handled there but have no constant or setter here, so callers reach them only by calling
     * setBluetoothCache directly.
     */
    private static final int TYPE_NAME = 1;
    private static final int TYPE_DID = 2;
    private static final int TYPE_DESC = 3;
    private static final int TYPE_MODEL = 4;
    private static final int TYPE_BOUND_STATUS = 5;
    private static final int TYPE_ACCESS_TOKEN = 6;
    private static final int TYPE_SCAN_RECORD = 8;
    private static final int TYPE_GATT_PROFILE = 9;
    private static final int TYPE_OWNER_ID = 10;
    private static final int TYPE_BEACON_NAME = 13;
    private static final int TYPE_PERMIT_LEVEL = 15;
    private static final int TYPE_OWNER_NAME = 16;
    private static final int TYPE_SMAC = 17;
    private static final int TYPE_LTMK = 19;
    private static final int TYPE_PINCODE = 21;
    private static final int TYPE_LTMK_ENCRYPT_TYPE = 22;
    private static final int TYPE_SHOW_PINCODE = 23;

    static {
        // Runs on first use of the class, so BleConnectApp.init must already have set the context.
        // The key store is built only if no earlier code has marked the cache initialized.
        SecurityCache cache = SecurityCache.Holder.instance;
        if (!cache.initialized) {
            Context context = BleConnectApp.getContext();
            try {
                cache.keyStore = new SecureKeyStore(context, cache.keyStoreConfig, "mijia", cache.keyStoreOptions);
                cache.initialized = true;
            } catch (Exception e) {
                LogUtils.log("SecurityCache", "init  fail");
                e.printStackTrace();
                cache.initialized = false;
            }
        }
    }

    /**
     * Setters without a mac check pass the value through unchanged, null included; a null String
     * ends up stored as "" because getString with a default returns the default for a null value.
     */
    public static void setPropName(String mac, String name) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", name);
        setBluetoothCache(mac, TYPE_NAME, bundle);
    }

    public static void setPropDid(String mac, String did) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", did);
        setBluetoothCache(mac, TYPE_DID, bundle);
    }

    public static void setPropDesc(String mac, String desc) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", desc);
        setBluetoothCache(mac, TYPE_DESC, bundle);
    }

    public static void setPropModel(String mac, String model) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", model);
        setBluetoothCache(mac, TYPE_MODEL, bundle);
    }

    public static void setPropBoundStatus(String mac, int boundStatus) {

        Bundle bundle = new Bundle();
        bundle.putInt("extra.value", boundStatus);
        setBluetoothCache(mac, TYPE_BOUND_STATUS, bundle);
    }

    public static void setPropToken(String mac, String token) {

        // An empty or null mac is logged and ignored here, as in the ltmk, encrypt-type, pincode
        // and show-pincode setters; the other setters pass any mac through.
        if (TextUtils.isEmpty(mac)) {
            ServerLog.debug("setPropToken mac null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra.value", token);
        setBluetoothCache(mac, TYPE_ACCESS_TOKEN, bundle);
    }

    public static void setPropTokenBytes(String mac, byte[] token) {
        // Empty token bytes are skipped, so this method cannot clear a token; otherwise the bytes
        // are stored as their hex string through setPropToken.
        if (!BytesUtils.isEmpty(token)) {
            setPropToken(mac, BytesUtils.toHexString(token));
        }
    }

    /**
     * The profile is stored as a Parcelable and cast back to BleGattProfile in setBluetoothCache;
     * a missing value arrives as null.
     */
    public static void setPropGattProfile(String mac, BleGattProfile profile) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.value", profile);
        setBluetoothCache(mac, TYPE_GATT_PROFILE, bundle);
    }

    public static void setPropOwnerId(String mac, String uid) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", uid);
        setBluetoothCache(mac, TYPE_OWNER_ID, bundle);
    }

    public static void setPropBeaconName(String mac, String name) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", name);
        setBluetoothCache(mac, TYPE_BEACON_NAME, bundle);
    }

    public static void setPropPermitLevel(String mac, int permitLevel) {

        Bundle bundle = new Bundle();
        bundle.putInt("extra.value", permitLevel);
        setBluetoothCache(mac, TYPE_PERMIT_LEVEL, bundle);
    }

    public static void setPropOwnerName(String mac, String ownerName) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", ownerName);
        setBluetoothCache(mac, TYPE_OWNER_NAME, bundle);
    }

    /**
     * The byte array is read back with getByteArray and no default, so null reaches
     * BleSpecStore.setScanRecord unchanged.
     */
    public static void setPropScanRecord(String mac, byte[] scanRecord) {

        Bundle bundle = new Bundle();
        bundle.putByteArray("extra.value", scanRecord);
        setBluetoothCache(mac, TYPE_SCAN_RECORD, bundle);
    }

    public static void setPropSMAC(String mac, String smac) {

        Bundle bundle = new Bundle();
        bundle.putString("extra.value", smac);
        setBluetoothCache(mac, TYPE_SMAC, bundle);
    }

    public static void setPropLtmk(String mac, String ltmk) {
        if (TextUtils.isEmpty(mac)) {
            ServerLog.debug("setPropLtmk mac null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra.value", ltmk);
        setBluetoothCache(mac, TYPE_LTMK, bundle);
    }

    public static void setPropLtmkEncryptType(String mac, int encryptType) {
        if (TextUtils.isEmpty(mac)) {
            ServerLog.debug("setPropLtmkEncryptType mac null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra.value", encryptType);
        setBluetoothCache(mac, TYPE_LTMK_ENCRYPT_TYPE, bundle);
    }

    public static void setPropPincode(String mac, String pinCode) {
        if (TextUtils.isEmpty(mac)) {
            ServerLog.debug("setPropPincode mac null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra.value", pinCode);
        setBluetoothCache(mac, TYPE_PINCODE, bundle);
    }

    public static void setPropShowPincode(String mac, boolean show) {
        if (TextUtils.isEmpty(mac)) {
            ServerLog.debug("setPropShowPincode mac null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra.value", show);
        setBluetoothCache(mac, TYPE_SHOW_PINCODE, bundle);
    }

    /**
     * Clears token, ltmk and pincode to empty text, sets the encrypt type to 0 and sets
     * show-pincode back to true, each as its own store call. With an empty mac every call logs and
     * returns, so nothing changes.
     */
    public static void removePropToken(String mac) {
        setPropToken(mac, "");
        setPropLtmk(mac, "");
        setPropPincode(mac, "");
        setPropLtmkEncryptType(mac, 0);
        setPropShowPincode(mac, true);
    }

    /**
     * Dispatches on type; each case reads extra.value with the getter for the type its setter put,
     * and a value of another type under that key yields the default instead.
     */
    public static void setBluetoothCache(String mac, int type, Bundle bundle) {
        // Throws NullPointerException if the event tracker cannot be obtained, before any value is
        // stored.
        Objects.requireNonNull(BleEventTracker.getInstance(BleConnectApp.getContext()));
        switch (type) {
            case TYPE_NAME:
                BleSpecStore.setName(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_DID:
                BleSpecStore.setDid(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_DESC:
                BleSpecStore.setDesc(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_MODEL:
                BleSpecStore.setModel(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_BOUND_STATUS:
                BleSpecStore.setBoundStatus(mac, bundle.getInt("extra.value", 0));
                break;
            case TYPE_ACCESS_TOKEN:
                BleSpecStore.setToken(mac, bundle.getString("extra.value", ""));
                break;
            // Code 7 stores a free-form property: the name comes from extra.key and the text from
            // extra.value, and the call is skipped when the key is null or empty.
            case 7: {
                String key = bundle.getString("extra.key");
                if (!TextUtils.isEmpty(key)) {
                    BleSpecStore.setProperty(mac, key, bundle.getString("extra.value", ""));
                }
                break;
            }
            case TYPE_SCAN_RECORD:
                BleSpecStore.setScanRecord(mac, bundle.getByteArray("extra.value"));
                break;
            case TYPE_GATT_PROFILE:
                BleSpecStore.setGattProfile(mac, (BleGattProfile) bundle.getParcelable("extra.value"));
                break;
            case TYPE_OWNER_ID:
                BleSpecStore.setOwnerId(mac, bundle.getString("extra.value", ""));
                break;
            case 12:
                BleSpecStore.setIntValue(mac, bundle.getInt("extra.value", 0));
                break;
            case TYPE_BEACON_NAME:
                BleSpecStore.setBeaconName(mac, bundle.getString("extra.value", ""));
                break;
            case 14:
                // A missing value defaults to -60 here, while the other int cases default to 0.
                BleSpecStore.setRssi(mac, bundle.getInt("extra.value", -60));
                break;
            case TYPE_PERMIT_LEVEL:
                BleSpecStore.setPermitLevel(mac, bundle.getInt("extra.value", 0));
                break;
            case TYPE_OWNER_NAME:
                BleSpecStore.setOwnerName(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_SMAC:
                BleSpecStore.setSmac(mac, bundle.getString("extra.value", ""));
                break;
            case 18:
                BleSpecStore.setCode18Value(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_LTMK:
                BleSpecStore.setLtmk(mac, bundle.getString("extra.value", ""));
                break;
            case 20:
                BleSpecStore.setCode20Value(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_PINCODE:
                BleSpecStore.setPincode(mac, bundle.getString("extra.value", ""));
                break;
            case TYPE_LTMK_ENCRYPT_TYPE:
                BleSpecStore.setLtmkEncryptType(mac, bundle.getInt("extra.value", 0));
                break;
            case TYPE_SHOW_PINCODE:
                // A missing show-pincode value defaults to true, the same value removePropToken
                // writes.
                BleSpecStore.setShowPincode(mac, bundle.getBoolean("extra.value", true));
                break;
            case 25:
                BleSpecStore.setCode25Value(mac, bundle.getString("extra.value", ""));
                break;
            case 26: {
                // stored as text, empty when the value is 0
                int intValue = bundle.getInt("extra.value", 0);
                // For example, 5 is stored as "5", while 0 and an absent value both become "", so
                // the stored text cannot tell those two apart.
                BleSpecStore.setCode26Value(mac, intValue != 0 ? String.valueOf(intValue) : "");
                break;
            }
            // Same rule as code 26, for a long: 12345L becomes "12345", and 0L or a missing key
            // becomes empty text; a value put with putInt under this key is read as 0 and stored
            // as empty.
            case 27: {
                long longValue = bundle.getLong("extra.value", 0L);
                BleSpecStore.setCode27Value(mac, longValue != 0L ? String.valueOf(longValue) : "");
                break;
            }
            default:
                // Unknown codes are only logged; nothing is stored and no exception is thrown.
                ServerLog.error(String.format("setBluetoothCache unknown code %d", type));
                break;
        }
    }

    /**
     * Reads through the tracker's cache query instead of BleSpecStore and expects the answer under
     * extra.result; if that key is missing the result is an empty string. The cast throws if
     * getInstance returns some other BleService type.
     */
    public static String getPropModel(String mac) {
        Bundle params = new Bundle();
        BleEventTracker tracker = (BleEventTracker) BleEventTracker.getInstance(BleConnectApp.getContext());
        tracker.queryCache(mac, TYPE_MODEL, params);
        return params.getString("extra.result", "");
    }
}
