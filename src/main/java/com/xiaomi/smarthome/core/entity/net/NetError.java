/*
 * Carries an error's code, message and description across a Parcel, with reading handed to the
 * superclass and writing done here.
 */
package com.xiaomi.smarthome.core.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

public class NetError extends com.xiaomi.smarthome.core.entity.Error {

    public NetError(Parcel source) {
        // The superclass reads the fields, so its read order must match the code, message,
        // description order writeToParcel uses.
        super(source);
    }

    public static final Parcelable.Creator<NetError> CREATOR = new Parcelable.Creator<NetError>() {

        @Override
        public NetError createFromParcel(Parcel source) {
            return new NetError(source);
        }

        @Override
        public NetError[] newArray(int size) {
            return new NetError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The code, message and description fields come from the superclass, and this write order
        // has to stay in step with that superclass's Parcel constructor.
        out.writeInt(code);
        out.writeString(message);
        out.writeString(description);
    }

}
