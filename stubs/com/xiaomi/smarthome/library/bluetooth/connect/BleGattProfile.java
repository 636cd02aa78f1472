// Stand-in for the Xiaomi SDK's GATT profile: the service UUIDs and their characteristic UUIDs.
package com.xiaomi.smarthome.library.bluetooth.connect;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleGattProfile implements Parcelable {
    public final Map<UUID, List<UUID>> services = new LinkedHashMap<>();

    public BleGattProfile() {
    }

    public boolean containsCharacter(UUID service, UUID character) {
        List<UUID> chars = services.get(service);
        return chars != null && chars.contains(character);
    }

    public BleGattProfile(Parcel in) {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            UUID service = ((ParcelUuid) in.readParcelable(ParcelUuid.class.getClassLoader())).getUuid();
            List<UUID> chars = new ArrayList<>();
            int m = in.readInt();
            for (int j = 0; j < m; j++) chars.add(((ParcelUuid) in.readParcelable(ParcelUuid.class.getClassLoader())).getUuid());
            services.put(service, chars);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(services.size());
        for (Map.Entry<UUID, List<UUID>> e : services.entrySet()) {
            dest.writeParcelable(new ParcelUuid(e.getKey()), flags);
            dest.writeInt(e.getValue().size());
            for (UUID c : e.getValue()) dest.writeParcelable(new ParcelUuid(c), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleGattProfile> CREATOR = new Creator<BleGattProfile>() {
        @Override
        public BleGattProfile createFromParcel(Parcel in) {
            return new BleGattProfile(in);
        }

        @Override
        public BleGattProfile[] newArray(int size) {
            return new BleGattProfile[size];
        }
    };

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
