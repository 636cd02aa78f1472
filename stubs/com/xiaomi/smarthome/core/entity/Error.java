// Stand-in for the Xiaomi SDK's parcelable error: code, message, description.
package com.xiaomi.smarthome.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Error implements Parcelable {
    public int code;
    public String message;
    public String description;
    public int resultCode;
    public String detail;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Error(Parcel in) {
        code = in.readInt();
        message = in.readString();
        description = in.readString();
        resultCode = code;
        detail = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
