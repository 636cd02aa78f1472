/*
 * Holds a result code, a message and a float progress, and flattens them into a Parcel for
 * transfer. The Parcel constructor reads int, String, float in the order writeToParcel writes
 * them, so a change to one must be mirrored in the other.
 */
package com.xiaomi.smarthome.plugin.update;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRnSdkResult implements Parcelable {
    public static final Parcelable.Creator<DownloadRnSdkResult> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel parcel) {
            return new DownloadRnSdkResult(parcel);
        }
        public DownloadRnSdkResult[] newArray(int size) {
            return new DownloadRnSdkResult[size];
        }
    };
    public String message;
    public float progress;
    public int resultCode;

    public DownloadRnSdkResult() {}

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.resultCode);
        parcel.writeString(this.message);
        parcel.writeFloat(this.progress);
    }

    public DownloadRnSdkResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        this.message = parcel.readString();
        // Progress is read last because it is written last.
        this.progress = parcel.readFloat();
    }
}
