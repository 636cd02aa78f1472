// Stand-in for the Xiaomi connector tool's client side of a secure connect: the response stub the
// AIDL response hands its bind result to.
package com.xiaomi.tools.bleconnector;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.ISecureConnectResponse;

public class SecureConnectClient {
    public abstract static class ResponseStub extends ISecureConnectResponse.Stub {
    }
}
