/*
 * Parcelable value made of a machine code and a country code; equality, hash code, parcel form and
 * JSON text all depend on just these two fields.
 */
package com.xiaomi.smarthome.frame.server_compact;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBean implements Parcelable, Cloneable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<ServerBean> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ServerBean(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new ServerBean[size];
        }
    };
    public final String countryCode;
    public final String machineCode;

    @Override
    public int describeContents() {
        return 0;
    }

    public ServerBean(String machineCode, String countryCode, String cmdName) {
        this.machineCode = machineCode;
        this.countryCode = countryCode;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Since the class implements Cloneable, super.clone normally succeeds; this branch
            // builds a copy from the same two codes.
            return new ServerBean(this.machineCode, this.countryCode, "");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass is not equal to a ServerBean.
        if (obj == null || ServerBean.class != obj.getClass()) {
            return false;
        }
        ServerBean ServerBean = (ServerBean) obj;
        // Both codes must be non-null here and in hashCode, or a NullPointerException is thrown.
        if (!this.machineCode.equals(ServerBean.machineCode)) {
            return false;
        }
        return this.countryCode.equals(ServerBean.countryCode);
    }

    @Override
    public int hashCode() {
        // Example: with machine-code hash 2 and country-code hash 5 the result is 2*31+5 = 67.
        return (this.machineCode.hashCode() * 31) + this.countryCode.hashCode();
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("machineCode", machineCode);
            json.put("countryCode", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must match the reads in the Parcel constructor: machineCode first, then
        // countryCode.
        parcel.writeString(this.machineCode);
        parcel.writeString(this.countryCode);
    }

    public ServerBean(Parcel parcel) {
        this.machineCode = parcel.readString();
        this.countryCode = parcel.readString();
    }
}
