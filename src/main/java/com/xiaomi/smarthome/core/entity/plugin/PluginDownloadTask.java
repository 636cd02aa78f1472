/*
 * Holds the state of one plugin download, with its id, status, source url, target package and
 * version, checksum, size and progress, and copies all eight fields across a Parcel.
 */
package com.xiaomi.smarthome.core.entity.plugin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each field is written and read in declaration order, so adding or reordering a field means
 * changing both writeToParcel and the Parcel constructor together.
 */
public class PluginDownloadTask implements Parcelable {
    public long taskId;
    public int status;
    public String url;
    public String packageName;
    public int versionCode;
    public String md5;
    public long fileSize;
    public int progress;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The two long fields, taskId and fileSize, are written first and seventh with writeLong,
        // and the reading constructor has to use readLong at those same positions.
        out.writeLong(this.taskId);
        out.writeInt(this.status);
        out.writeString(this.url);
        out.writeString(this.packageName);
        out.writeInt(this.versionCode);
        out.writeString(this.md5);
        out.writeLong(this.fileSize);
        out.writeInt(this.progress);
    }

    public PluginDownloadTask() {
    }

    /**
     * The reads mirror writeToParcel one for one, because a Parcel has no field names and the
     * values are matched up only by their order.
     */
    public PluginDownloadTask(Parcel in) {
        this.taskId = in.readLong();
        this.status = in.readInt();
        this.url = in.readString();
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.md5 = in.readString();
        this.fileSize = in.readLong();
        this.progress = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PluginDownloadTask> CREATOR = new Creator<PluginDownloadTask>() {
        @Override
        public PluginDownloadTask createFromParcel(Parcel source) {
            return new PluginDownloadTask(source);
        }

        @Override
        public PluginDownloadTask[] newArray(int size) {
            return new PluginDownloadTask[size];
        }
    };
}
