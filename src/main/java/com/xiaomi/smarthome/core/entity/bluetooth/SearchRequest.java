/*
 * Parcelable wrapper that carries a list of SearchTask entries. writeToParcel writes them as a
 * typed list, and the Parcel constructor reads them back through SearchTask.CREATOR, so both sides
 * must agree on that element type.
 */
package com.xiaomi.smarthome.core.entity.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest implements Parcelable {

    public List<SearchTask> tasks;

    public SearchRequest() {

    }

    public static final Creator<SearchRequest> CREATOR = new Creator<SearchRequest>() {
        @Override
        public SearchRequest createFromParcel(Parcel source) {
            return new SearchRequest(source);
        }

        @Override
        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tasks);
    }

    public SearchRequest(Parcel in) {
        // A new list is created first because readTypedList fills an existing list rather than
        // returning one.
        tasks = new ArrayList<>();
        in.readTypedList(tasks, SearchTask.CREATOR);
    }
}
