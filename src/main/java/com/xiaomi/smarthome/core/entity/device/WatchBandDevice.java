/*
 * Device subclass with the parent's parcel layout and no fields of its own. After the inherited
 * JSON parsing, parseFromJSONObject forces the device online and usable without binding, sets pid
 * to 0 and sets owner to true. These calls run after the superclass parse, so they take precedence
 * over anything it set.
 */
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.device.Device;

import org.json.JSONObject;

public class WatchBandDevice extends Device {

    public static final Parcelable.Creator<WatchBandDevice> CREATOR = new Parcelable.Creator<WatchBandDevice>() {
        @Override
        public WatchBandDevice createFromParcel(Parcel source) {
            return new WatchBandDevice(source);
        }

        @Override
        public WatchBandDevice[] newArray(int size) {
            return new WatchBandDevice[size];
        }
    };

    public WatchBandDevice() {
    }

    public WatchBandDevice(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void parseFromJSONObject(JSONObject jsonObject) {
        super.parseFromJSONObject(jsonObject);
        toggleOnline(true);
        toggleCanUseNotBind(true);
        setPid(0);
        setOwner(true);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
