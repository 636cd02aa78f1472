/*
 * A Parcelable error type that adds its own CREATOR and writeToParcel on top of Error, writing
 * resultCode, message and detail.
 */
package com.xiaomi.smarthome.plugin.update;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginError extends com.xiaomi.smarthome.core.entity.Error {
    public static final Parcelable.Creator<PluginError> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel parcel) {
            return new PluginError(parcel);
        }
        public PluginError[] newArray(int size) {
            return new PluginError[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.resultCode);
        parcel.writeString(this.message);
        parcel.writeString(this.detail);
    }

    public PluginError(Parcel parcel) {
        // Reading is delegated to Error's Parcel constructor, which must consume the int and the
        // two Strings in the order writeToParcel writes them.
        super(parcel);
    }
}
