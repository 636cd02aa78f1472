/*
 * Device subclass that adds an int state and a string url, filled either from JSON or from a
 * Parcel. Parsing JSON also marks the device online and usable without binding. Its parcel data
 * appends state, then url, after Device's fields, and the Parcel constructor reads them back in
 * that order.
 */
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.device.Device;

import org.json.JSONObject;

public class VirtualDevice extends Device {

    public static final Parcelable.Creator<VirtualDevice> CREATOR = new Parcelable.Creator<VirtualDevice>() {
        @Override
        public VirtualDevice createFromParcel(Parcel source) {
            return new VirtualDevice(source);
        }

        @Override
        public VirtualDevice[] newArray(int size) {
            return new VirtualDevice[size];
        }
    };

    public int state;
    public String url;


    public VirtualDevice() {
    }

    public VirtualDevice(Parcel in) {
        super(in);
        state = in.readInt();
        url = in.readString();
    }


    @Override
    public void parseFromJSONObject(JSONObject jsonObject) {
        // A null object leaves the device untouched, including the online and no-bind toggles
        // below.
        if (jsonObject == null) {
            return;
        }
        super.parseFromJSONObject(jsonObject);
        // optInt and optString fall back to default values instead of throwing when the key is
        // missing.
        state = jsonObject.optInt("state");
        url = jsonObject.optString("url");

        toggleCanUseNotBind(true);
        toggleOnline(true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(state);
        dest.writeString(url);
    }

}
