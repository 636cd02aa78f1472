// Stand-in for the Xiaomi SDK's RC4 login step with a stored token: the app writes 4 random bytes
// encrypted with the token (BLECipher) to the auth characteristic; the write's success ends the step.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.device.bluetooth.security.BLECipher;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;

import java.security.SecureRandom;

public class Rc4LoginProcessor extends Rc4AuthProcessor {
    public Rc4LoginProcessor(Callback callback) {
        super(callback);
    }

    @Override
    public void process() {
        token = BleSpecStore.getCipherKey(getMac());
        byte[] challenge = new byte[4];
        new SecureRandom().nextBytes(challenge);
        ConnectManager.getInstance().write(getMac(), GattUuids.SERVICE_UUID, GattUuids.CHARACTER_UUID,
                BLECipher.encrypt(token, challenge), (code, v) -> dispatchResult(null, code));
    }
}
