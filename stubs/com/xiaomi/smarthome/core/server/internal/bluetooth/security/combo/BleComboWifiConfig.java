// Stand-in for the Xiaomi SDK's Wi-Fi settings for a combo (BLE + Wi-Fi) device.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import android.os.Parcel;
import android.os.Parcelable;

public class BleComboWifiConfig implements Parcelable {
    public String ssid;
    public String password;
    public long uid;
    public String bindKey;
    public String configType;
    public String passportUrl;

    public BleComboWifiConfig() {
    }

    public BleComboWifiConfig(Parcel in) {
        ssid = in.readString();
        password = in.readString();
        uid = in.readLong();
        bindKey = in.readString();
        configType = in.readString();
        passportUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeLong(uid);
        dest.writeString(bindKey);
        dest.writeString(configType);
        dest.writeString(passportUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleComboWifiConfig> CREATOR = new Creator<BleComboWifiConfig>() {
        @Override
        public BleComboWifiConfig createFromParcel(Parcel in) {
            return new BleComboWifiConfig(in);
        }

        @Override
        public BleComboWifiConfig[] newArray(int size) {
            return new BleComboWifiConfig[size];
        }
    };

    /** The settings as the JSON the device reads: ssid, passwd, uid, bind_key, config_type, country_domain. */
    public byte[] toBytes() {
        org.json.JSONObject o = new org.json.JSONObject();
        try {
            o.put("ssid", ssid);
            o.put("passwd", password);
            o.put("uid", uid);
            o.put("bind_key", bindKey);
            o.put("config_type", configType);
            o.put("country_domain", passportUrl);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString().getBytes();
    }
}
