/*
 * Serializes a DeviceInfo into one JSON string and stores it in SharedPreferences under prefsKey,
 * replacing any earlier value there. The class is an Action2 built with a null name, and save()
 * does all the work; when preferences is null it writes nothing.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import android.content.SharedPreferences;

import java.util.Objects;

import org.json.JSONObject;

import com.xiaomi.smarthome.core.server.ServerLog;

/**
 * @description: saves the info to preferences
 */
public class PreferencesSaver extends DeviceProperty.Action2 {

    public final SharedPreferences preferences;
    public final DeviceInfo deviceInfo;
    public final String prefsKey;

    public PreferencesSaver(DeviceProperty property, SharedPreferences preferences,
                            String prefsKey, DeviceInfo deviceInfo) {
        property.super(null);
        this.preferences = preferences;
        this.prefsKey = prefsKey;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void save() {
        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();
            // Throws NullPointerException before any JSON is built when no DeviceInfo was given,
            // so the editor is dropped without a write.
            Objects.requireNonNull(deviceInfo);
            // Only the fields listed below are written; mac, accessToken, keyHex, connectType,
            // extraInfo and gattProfile are not stored.
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json put with a null value removes the key, so null string fields and
                // lockShareCreateTime are left out; extras is nested as an object.
                jsonObject.put("name", deviceInfo.name);
                jsonObject.put("did", deviceInfo.did);
                jsonObject.put("desc", deviceInfo.desc);
                jsonObject.put("model", deviceInfo.model);
                jsonObject.put("productId", deviceInfo.productId);
                jsonObject.put("boundStatus", deviceInfo.boundStatus);
                jsonObject.put("encryptedToken", deviceInfo.encryptedToken);
                jsonObject.put("encryptedLtmk", deviceInfo.encryptedLtmk);
                jsonObject.put("pincode", deviceInfo.pincode);
                jsonObject.put("ltmkEncryptType", deviceInfo.ltmkEncryptType);
                jsonObject.put("showPincode", deviceInfo.showPincode);
                jsonObject.put("encryptedKeyId", deviceInfo.encryptedKeyId);
                jsonObject.put("ownerId", deviceInfo.ownerId);
                jsonObject.put("type", deviceInfo.type);
                jsonObject.put("permitLevel", deviceInfo.permitLevel);
                jsonObject.put("ownerName", deviceInfo.ownerName);
                jsonObject.put("extras", deviceInfo.extras);
                jsonObject.put("encryptedMeshBindInfo", deviceInfo.encryptedMeshBindInfo);
                jsonObject.put("lockShareUserKey", deviceInfo.lockShareUserKey);
                jsonObject.put("lockShareKeyId", deviceInfo.lockShareKeyId);
                jsonObject.put("lockShareCreateTime", null);
            } catch (Exception e) {
                ServerLog.log(ServerLog.formatThrowable(e));
            }
            // apply() queues the write without waiting for it to reach storage.
            editor.putString(prefsKey, jsonObject.toString()).apply();
        }
    }
}
