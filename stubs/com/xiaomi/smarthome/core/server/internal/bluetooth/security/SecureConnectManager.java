// Stand-in for the Xiaomi SDK's secure-connect registry: the operation running per mac
// (mActiveLauncher) and the small launcher / request / session holders its callers build.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.standardauth.StandardAuthTask;
import com.xiaomi.smarthome.library.bluetooth.BleCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecureConnectManager {
    public static final Map<String, Launcher> mActiveLauncher = new ConcurrentHashMap<>();

    public static class Launcher {
        public final String mac;

        public Launcher(String mac) {
            this.mac = mac;
        }
    }

    /** A connect request: the device and the callback that hears the result. */
    public static class ConnectRequest extends Launcher {
        public final BleCallback callback;

        public ConnectRequest(String mac, BleCallback callback) {
            super(mac);
            this.callback = callback;
        }
    }

    public static class AuthLauncher extends ConnectRequest {
        public AuthLauncher(String mac, BleCallback callback) {
            super(mac, callback);
        }
    }

    public static class BindLauncher extends Launcher {
        public final StandardAuthTask task;

        public BindLauncher(String mac, StandardAuthTask task) {
            super(mac);
            this.task = task;
        }
    }

    public static class ChainLauncher extends Launcher {
        public final BleSecurityOperation current;
        public final Launcher next;

        public ChainLauncher(String mac, BleSecurityOperation current, Launcher next) {
            super(mac);
            this.current = current;
            this.next = next;
        }
    }

    public static class ActiveConnection extends Launcher {
        public final BleSecurityOperation operation;
        public final SecureConnectSession session;

        public ActiveConnection(String mac, BleSecurityOperation operation, SecureConnectSession session) {
            super(mac);
            this.operation = operation;
            this.session = session;
        }
    }

    /** The handle returned to the caller: cancel and requests go to the operation. */
    public static class SecureConnectSession extends ISecureConnectHandler.Stub {
        public final String mac;
        public final BleSecurityOperation operation;

        public SecureConnectSession(String mac, BleSecurityOperation operation) {
            this.mac = mac;
            this.operation = operation;
        }
    }
}
