// Stand-in for the Xiaomi SDK's parcelable device entity, with the members its subclasses and callers use.
package com.xiaomi.smarthome.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Device implements Parcelable {
    public String did;
    public String name;
    public String mac;
    public String model;
    public int pid;
    public int permitLevel;
    public boolean isOnline;
    public boolean canUseNotBind;
    public boolean isOwner;
    public String propInfo = "";

    public Device() {
    }

    public Device(Parcel in) {
        did = in.readString();
        name = in.readString();
        mac = in.readString();
        model = in.readString();
        pid = in.readInt();
        permitLevel = in.readInt();
        isOnline = in.readInt() == 1;
        canUseNotBind = in.readInt() == 1;
        isOwner = in.readInt() == 1;
        propInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeString(model);
        dest.writeInt(pid);
        dest.writeInt(permitLevel);
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeInt(canUseNotBind ? 1 : 0);
        dest.writeInt(isOwner ? 1 : 0);
        dest.writeString(propInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public void parseFromJSONObject(JSONObject json) {
        did = json.optString("did");
        name = json.optString("name");
        mac = json.optString("mac");
        model = json.optString("model");
        pid = json.optInt("pid");
        permitLevel = json.optInt("permitLevel");
        isOnline = json.optBoolean("isOnline");
    }

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public void setPid(int pid) { this.pid = pid; }
    public int getPermitLevel() { return permitLevel; }
    public void setPermitLevel(int permitLevel) { this.permitLevel = permitLevel; }
    public void setShared(boolean shared) { }
    public void setOwner(boolean owner) { this.isOwner = owner; }
    public void toggleOnline(boolean online) { this.isOnline = online; }
    public void toggleCanUseNotBind(boolean can) { this.canUseNotBind = can; }
    public String getPropInfo() { return propInfo; }

    public boolean isSameDevice(Device device) {
        return device != null && did != null && did.equals(device.did);
    }
}
