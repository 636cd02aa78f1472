/*
 * Receives cancel and request calls for a secure BLE connect session over Binder and applies them
 * to the session's current BleSecurityOperation. Transaction 1 marks the operation and its connect
 * state as canceled, then aborts the operation. Transaction 2 unpacks a request number, an
 * optional Bundle and an IBleResponse, and hands them to the operation's handleRequest. Both
 * transactions reply with no exception even when there is no operation to act on.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.bluetooth.IBleResponse;

public interface ISecureConnectHandler extends IInterface {
    public static abstract class Stub extends Binder implements ISecureConnectHandler {

        public Stub() {
            // Registers this object under the descriptor so that a same-process
            // queryLocalInterface returns it directly instead of a proxy.
            attachInterface(this, "com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectHandler");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Rejects a parcel whose interface token does not match the descriptor;
                    // enforceInterface throws SecurityException in that case.
                    data.enforceInterface("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectHandler");
                    // Cancel the running operation and its connect state
                    BleSecurityOperation operation = ((SecureConnectManager.SecureConnectSession) this).operation;
                    if (operation != null) {
                        // The flags are set before abort so that step callbacks running during or
                        // after it see the cancel. For the combo connector, getConnectState
                        // returns the BleComboConnector, and its canceled flag makes those
                        // callbacks dispatch -2.
                        operation.cancelRequested = true;
                        BleConnectState connectState = operation.getConnectState();
                        if (connectState != null) {
                            connectState.canceled = true;
                        }
                        operation.abort();
                    }
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectHandler");
                    int request = data.readInt();
                    // A leading int of 0 means no Bundle was written, so bundle stays null.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    IBleResponse response = IBleResponse.Stub.asInterface(data.readStrongBinder());
                    // The cast requires this stub to be a
                    // SecureConnectManager.SecureConnectSession. With no operation, the request is
                    // dropped, the reply still succeeds, and response is never called.
                    BleSecurityOperation operation = ((SecureConnectManager.SecureConnectSession) this).operation;
                    if (operation != null) {
                        operation.handleRequest(request, bundle, response);
                    }
                    reply.writeNoException();
                    return true;
                }
                // The descriptor query carries no interface token, so none is enforced here.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectHandler");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
