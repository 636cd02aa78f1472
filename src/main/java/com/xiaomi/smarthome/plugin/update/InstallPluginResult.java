/*
 * Wraps an install outcome as a result code plus a message that can be passed through a Parcel.
 */
package com.xiaomi.smarthome.plugin.update;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallPluginResult implements Parcelable {
    public static final Parcelable.Creator<InstallPluginResult> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel parcel) {
            return new InstallPluginResult(parcel);
        }
        public InstallPluginResult[] newArray(int size) {
            return new InstallPluginResult[size];
        }
    };
    public String message;
    public int resultCode;

    /**
     * Leaves message null and resultCode 0 until the caller sets them.
     */
    public InstallPluginResult() {}

    public int describeContents() {
        return 0;
    }

    /**
     * The int-then-String order here must match the Parcel constructor below, or the fields come
     * back misread.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.resultCode);
        parcel.writeString(this.message);
    }

    public InstallPluginResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        this.message = parcel.readString();
    }
}
