/*
 * Declares the callbacks a secure-connect client receives, each taking a result code plus an
 * optional Bundle, and a Binder stub that decodes incoming calls. Transactions 1 to 4 share one
 * wire layout: the code int, then a flag int, then the Bundle when the flag is nonzero. Only
 * transaction 4 delivers its values, to onBindResult on the SecureConnectClient.ResponseStub that
 * this stub is cast to. Transactions 1 to 3 read their arguments and reply without calling any
 * method. Any other code falls through to Binder.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.tools.bleconnector.SecureConnectClient;

public interface ISecureConnectResponse extends IInterface {
    /**
     * Reports the bind outcome; the stub routes transaction 4 here.
     */
    void onBindResult(int code, Bundle bundle) throws RemoteException;

    void onStepResult(int code, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ISecureConnectResponse {
        public Stub() {
            // Registering under the descriptor lets same-process callers get this object from
            // queryLocalInterface.
            attachInterface(this, "com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse");
                    data.readInt();
                    // A nonzero flag means a Bundle follows in the parcel.
                    if (data.readInt() != 0) {
                        Bundle.CREATOR.createFromParcel(data);
                    }
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse");
                    data.readInt();
                    if (data.readInt() != 0) {
                        Bundle.CREATOR.createFromParcel(data);
                    }
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse");
                    data.readInt();
                    if (data.readInt() != 0) {
                        Bundle.CREATOR.createFromParcel(data);
                    }
                    reply.writeNoException();
                    return true;
                case 4: {
                    data.enforceInterface("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse");
                    // The result and the optional bundle are passed unchanged to onBindResult. The
                    // cast requires this stub to be a SecureConnectClient.ResponseStub, or it
                    // throws ClassCastException.
                    int result = data.readInt();
                    Bundle bundle = null;
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    ((SecureConnectClient.ResponseStub) this).onBindResult(result, bundle);
                    reply.writeNoException();
                    return true;
                }
                // The descriptor query is answered without checking an interface token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onLogResult(int code, Bundle bundle) throws RemoteException;

    void onKeyResult(int code, Bundle bundle) throws RemoteException;
}
