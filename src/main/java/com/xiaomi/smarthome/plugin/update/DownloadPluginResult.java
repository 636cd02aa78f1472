/*
 * Bundles a download's result code, task status, message, task list and progress into a Parcelable
 * so it can cross a Parcel boundary. writeToParcel writes int, int, String, typed list, float, and
 * the Parcel constructor reads them back in that exact sequence.
 */
package com.xiaomi.smarthome.plugin.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.core.entity.plugin.PluginDownloadTask;

import java.util.ArrayList;

public class DownloadPluginResult implements Parcelable {
    public static final Parcelable.Creator<DownloadPluginResult> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel parcel) {
            return new DownloadPluginResult(parcel);
        }
        public DownloadPluginResult[] newArray(int size) {
            return new DownloadPluginResult[size];
        }
    };
    public String message;
    public float progress;
    public int resultCode;
    public int taskStatus;
    public ArrayList<PluginDownloadTask> tasks;

    public DownloadPluginResult() {}

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.resultCode);
        parcel.writeInt(this.taskStatus);
        parcel.writeString(this.message);
        // writeTypedList writes the list length first, or -1 for a null list, and then each
        // PluginDownloadTask through its own writeToParcel.
        parcel.writeTypedList(this.tasks);
        parcel.writeFloat(this.progress);
    }

    public DownloadPluginResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        this.taskStatus = parcel.readInt();
        this.message = parcel.readString();
        // Each element is rebuilt through PluginDownloadTask.CREATOR, and a list written as null
        // comes back as null.
        this.tasks = parcel.createTypedArrayList(PluginDownloadTask.CREATOR);
        this.progress = parcel.readFloat();
    }
}
