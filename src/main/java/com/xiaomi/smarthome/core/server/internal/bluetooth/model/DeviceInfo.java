/*
 * Holds one Bluetooth device's data as public mutable fields, which the Getter and Setter classes
 * in this package read and write one at a time. Keyed string values such as firmware update info
 * live in the extras JSON object instead of dedicated fields.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import android.text.TextUtils;

import com.xiaomi.smarthome.library.bluetooth.connect.BleGattProfile;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @description: 所有的原始数据都由此处保存
 */
public class DeviceInfo implements Serializable {
    public String name;
    public String mac;
    public String did;
    public String desc;
    public String model;
    public int productId;
    public int boundStatus;
    public String encryptedToken;
    public String accessToken;
    public String encryptedLtmk;
    public String pincode;
    public int ltmkEncryptType;
    public boolean showPincode;
    public String encryptedKeyId;
    public BleGattProfile gattProfile;
    public String keyHex;
    public String ownerId;
    public int type;
    public int connectType;
    public int permitLevel;
    public String ownerName;
    public String extraInfo;
    /**
     * Starts as an empty object, so extras getters and setters can call optString and put without
     * a null check.
     */
    public JSONObject extras = new JSONObject();
    public String encryptedMeshBindInfo;
    public String lockShareUserKey;
    public String lockShareKeyId;

    @Override
    public String toString() {
        // Builds a short summary of selected fields. For name "lamp", productId 0, boundStatus 1
        // and empty extras it gives "name = lamp, boundStatus = 1".
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(name)) {
            sb.append("name = " + name);
        }

        if (!TextUtils.isEmpty(did)) {
            sb.append(", did = " + did);
        }

        if (!TextUtils.isEmpty(desc)) {
            sb.append(", desc = " + desc);
        }

        if (!TextUtils.isEmpty(model)) {
            sb.append(", model = " + model);
        }

        // A productId of 0 or below is left out of the summary.
        if (productId > 0) {
            sb.append(", productId = " + productId);
        }

        sb.append(", boundStatus = " + boundStatus);

        sb.append(extras.length() > 0 ? ", extras = " + extras : "");

        return sb.toString();
    }
}
