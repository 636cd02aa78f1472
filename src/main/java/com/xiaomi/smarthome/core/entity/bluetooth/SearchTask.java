/*
 * Parcelable holder for two integer settings and an array of service UUIDs. writeToParcel and the
 * Parcel constructor handle them in the same order.
 */
package com.xiaomi.smarthome.core.entity.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class SearchTask implements Parcelable {

    public int duration;

    public int interval;

    public UUID[] serviceUuids;

    public SearchTask() {

    }

    public static final Creator<SearchTask> CREATOR = new Creator<SearchTask>() {
        @Override
        public SearchTask createFromParcel(Parcel source) {
            return new SearchTask(source);
        }

        @Override
        public SearchTask[] newArray(int size) {
            return new SearchTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeInt(interval);
        // The UUID array goes through Java serialization rather than a typed Parcel writer, and
        // the reader casts the result back to UUID[]; a null array comes back as null.
        dest.writeSerializable(serviceUuids);
    }

    public SearchTask(Parcel in) {
        duration = in.readInt();
        interval = in.readInt();
        serviceUuids = (UUID[]) in.readSerializable();
    }
}
