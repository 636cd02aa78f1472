/*
 * Describes an installed or downloadable plugin package and copies it across a Parcel, with
 * readFromParcel undoing writeToParcel field by field in a fixed order that differs from the
 * declaration order.
 */
package com.xiaomi.smarthome.core.entity.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PluginPackageInfo implements Parcelable {



    public long createTime;
    public long updateTime;
    public String pluginId;
    public String packageName;
    public int versionCode;
    public int apiLevel;
    public long fileSize;
    public String downloadUrl;
    public String filePath;
    /**
     * A newly built instance is enabled by default, but readFromParcel overwrites this with
     * whatever flag was written.
     */
    public boolean isEnabled = true;
    public boolean isBuiltIn;
    public List<String> dependencies;
    public long lastUsedTime;
    /**
     * A null string is written as an empty string, so packageName, filePath and downloadUrl come
     * back as empty strings rather than null.
     */
    public void writeStringOrEmpty(String value, Parcel dest) {
        if (value == null) {
            dest.writeString("");
        } else {
            dest.writeString(value);
        }
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        // pluginId is written directly, unlike the three strings below, so a null pluginId reads
        // back as null.
        dest.writeString(this.pluginId);
        dest.writeInt(this.versionCode);
        dest.writeInt(this.apiLevel);
        dest.writeLong(this.fileSize);
        // packageName is written after fileSize even though it is declared earlier, and
        // readFromParcel reads it at that same position.
        writeStringOrEmpty(this.packageName, dest);
        writeStringOrEmpty(this.filePath, dest);
        writeStringOrEmpty(this.downloadUrl, dest);
        // A null dependency list is replaced with an empty list on this object itself before
        // writing, so the sender's field is no longer null afterwards.
        if (dependencies == null) {
            dependencies = new ArrayList<>();
        }
        dest.writeStringList(this.dependencies);
        // The booleans are written as full ints, 1 or 0, and any nonzero int reads back as true.
        dest.writeInt(this.isBuiltIn ? 1 : 0);
        dest.writeInt(this.isEnabled ? 1 : 0);
        dest.writeLong(this.lastUsedTime);
    }

    public PluginPackageInfo() {

    }

    public PluginPackageInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Every field is overwritten in write order, so an existing instance can be refilled from a
     * Parcel as well.
     */
    public void readFromParcel(Parcel in) {
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.pluginId = in.readString();
        this.versionCode = in.readInt();
        this.apiLevel = in.readInt();
        this.fileSize = in.readLong();
        this.packageName = in.readString();
        this.filePath = in.readString();
        this.downloadUrl =  in.readString();
        // A fresh list is made before readStringList fills it, so the dependency list is never
        // null after reading.
        this.dependencies = new ArrayList<>();
        in.readStringList(this.dependencies);
        this.isBuiltIn = in.readInt() != 0;
        this.isEnabled = in.readInt() != 0;
        this.lastUsedTime = in.readLong();
    }

    public static final Creator<PluginPackageInfo> CREATOR = new Creator<PluginPackageInfo>() {
        @Override
        public PluginPackageInfo createFromParcel(Parcel source) {
            return new PluginPackageInfo(source);
        }

        @Override
        public PluginPackageInfo[] newArray(int size) {
            return new PluginPackageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
