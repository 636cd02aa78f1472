/*
 * Carries a result code and a message through an Android Parcel, so a debug-package download
 * result can pass between components or processes. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.xiaomi.smarthome.plugin.update;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadPluginDebugPackageResult implements Parcelable {
    /**
     * Android looks up this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DownloadPluginDebugPackageResult> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel parcel) {
            return new DownloadPluginDebugPackageResult(parcel);
        }
        public DownloadPluginDebugPackageResult[] newArray(int size) {
            return new DownloadPluginDebugPackageResult[size];
        }
    };
    public String message;
    public int resultCode;

    /**
     * The no-arg constructor leaves message null and resultCode 0 until the caller assigns them.
     */
    public DownloadPluginDebugPackageResult() {}

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.resultCode);
        parcel.writeString(this.message);
    }

    public DownloadPluginDebugPackageResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        this.message = parcel.readString();
    }
}
