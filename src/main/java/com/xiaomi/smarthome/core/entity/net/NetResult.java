/*
 * Holds the outcome of a network call: a code, the response text and whether it came from a cache,
 * along with a Parcel form that writes and reads these three in the same order.
 */
package com.xiaomi.smarthome.core.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class NetResult implements Parcelable{
    public int code;
    public String response;
    public boolean isCache = false;

    @NonNull
    @Override
    public String toString() {
        // String.valueOf turns isCache into true or false before formatting, and a null response
        // prints as null.
        return String.format("net Result: isCache = %s,code = %d, response = %s",String.valueOf(isCache),code, response);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.code);
        // isCache goes out as a single byte, 1 or 0, and the reading constructor treats any
        // nonzero byte as true.
        out.writeByte((byte) (this.isCache ? 1 : 0));
        out.writeString(this.response);
    }

    public NetResult() {
    }

    public NetResult(Parcel in) {
        this.code = in.readInt();
        // The fields are read in the order written: code, then the cache flag, then the response.
        this.isCache = in.readByte() != 0;
        this.response = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetResult> CREATOR = new Creator<NetResult>() {
        @Override
        public NetResult createFromParcel(Parcel source) {
            return new NetResult(source);
        }

        @Override
        public NetResult[] newArray(int size) {
            return new NetResult[size];
        }
    };
}
