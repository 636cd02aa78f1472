// Stand-ins for the set-up devices that a device's own screens reach over BLE (a device is not
// rebuilt): each is a BlePeripheral with the services, characteristics and answers that the app's
// service/ delegates expect. ResetBleImp: a mesh sub-device near the phone, service 8f01 with the
// reset characteristic 8f07; a write of 04 "bymiot" resets it and it answers 8f07 = [04, 01].
package standin;

import java.util.Arrays;
import java.util.UUID;

public final class InfoDevices {
    private InfoDevices() {
    }

    /** A mesh sub-device (plug, light ...) that takes the near-field reset command. */
    public static final class MeshResettable {
        private static final byte[] RESET = {0x04, 0x62, 0x79, 0x6D, 0x69, 0x6F, 0x74};
        public final BlePeripheral ble;
        public boolean reset;
        /** False makes the device refuse the reset (status byte 0). */
        public boolean accepts = true;

        public MeshResettable(String mac, String name) {
            ble = new BlePeripheral(mac, name)
                    .advertise(new byte[]{0x02, 0x01, 0x06})
                    .service("8f01", "8f07")
                    .respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            if (!characteristic.equals(BlePeripheral.uuid("8f07"))) return;
            boolean ok = accepts && Arrays.equals(value, RESET);
            reset |= ok;
            device.notify("8f07", new byte[]{0x04, (byte) (ok ? 0x01 : 0x00)});
        }

        public MeshResettable install() {
            ble.install();
            return this;
        }
    }
}
