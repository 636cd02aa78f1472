// Stand-in for the Xiaomi SDK's AIDL response (code + Bundle), used in-process only here.
package com.xiaomi.smarthome.core.server.bluetooth;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBleResponse extends IInterface {
    void onResponse(int code, Bundle data) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IBleResponse {
        /**
         * Gives null for a remote binder, where an AIDL-generated Stub returns a Proxy.
         */
        public static IBleResponse asInterface(IBinder binder) {
            if (binder == null) return null;
            android.os.IInterface local = binder.queryLocalInterface("com.xiaomi.smarthome.core.server.bluetooth.IBleResponse");
            return local instanceof IBleResponse ? (IBleResponse) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
