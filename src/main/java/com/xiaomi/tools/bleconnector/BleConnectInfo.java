/*
 * Carries the values for one BLE connect attempt (mac, a numeric uid, ssid, pwd, bindKey,
 * passportUrl and configType) and lets Android pass them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same seven fields in the same order,
 * and CREATOR rebuilds objects through that constructor.
 */
package com.xiaomi.tools.bleconnector;

import android.os.Parcel;
import android.os.Parcelable;

public class BleConnectInfo implements Parcelable {
    public String bindKey;
    public String mac;
    public String passportUrl;
    public String pwd;
    public String ssid;
    public long uid;

    /**
     * Only objects made with the no-arg constructor keep "app"; the Parcel constructor replaces it
     * with whatever string was written, including null.
     */
    public String configType = "app";

    public String getBindKey() {
        return bindKey;
    }

    public String getConfigType() {
        return configType;
    }

    public String getMac() {
        return mac;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public long getUid() {
        return uid;
    }

    public void setBindKey(String bindKey) {
        this.bindKey = bindKey;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPassportUrl(String passportUrl) {
        this.passportUrl = passportUrl;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order is mac, uid, ssid, pwd, bindKey, passportUrl, configType; adding or reordering a
        // field here needs the same change in the Parcel constructor, or every later field is read
        // into the wrong slot.
        out.writeString(this.mac);
        out.writeLong(this.uid);
        out.writeString(this.ssid);
        out.writeString(this.pwd);
        out.writeString(this.bindKey);
        out.writeString(this.passportUrl);
        out.writeString(this.configType);
    }

    public static final Parcelable.Creator<BleConnectInfo> CREATOR = new Parcelable.Creator<BleConnectInfo>() {
        @Override
        public BleConnectInfo createFromParcel(Parcel parcel) {
            return new BleConnectInfo(parcel);
        }

        @Override
        public BleConnectInfo[] newArray(int size) {
            return new BleConnectInfo[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel wrote, so uid comes second as a long between
     * two strings.
     */
    public BleConnectInfo(Parcel parcel) {
        this.mac = parcel.readString();
        this.uid = parcel.readLong();
        this.ssid = parcel.readString();
        this.pwd = parcel.readString();
        this.bindKey = parcel.readString();
        this.passportUrl = parcel.readString();
        this.configType = parcel.readString();
    }

    public BleConnectInfo() {
    }
}
