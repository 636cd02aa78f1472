// Stand-in for one BLE device near the phone (a device is not rebuilt): it is fed to Robolectric's
// Bluetooth shadows. It advertises (a scan result with its advertising bytes), accepts a GATT
// connection with the services and characteristics it is given, answers reads from set values, and
// hands each written value to its responder, which may answer with notifications, as the device's
// protocol would. Which answers a device gives is set by whoever installs it (the launcher's
// `device ble ...` action or a test).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BlePeripheral {
    /** The device's side of a write: what it does with the bytes the app wrote. */
    public interface Responder {
        void onWrite(BlePeripheral device, UUID characteristic, byte[] value);
    }

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String address;
    private final String name;
    private byte[] advertising = new byte[0];
    private int rssi = -48;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, byte[]> readValues = new HashMap<>();
    private final List<byte[]> written = new ArrayList<>();
    private Responder responder;
    private boolean replyFirst;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BlePeripheral(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The 16-bit form "af00" or a full UUID. */
    public static UUID uuid(String id) {
        return UUID.fromString(id.length() > 8 ? id : String.format("%08x", Integer.parseInt(id, 16)) + "-0000-1000-8000-00805f9b34fb");
    }

    /** Raw advertising data (AD structures), as the scan screens filter on. */
    public BlePeripheral advertise(byte[] scanRecord) {
        this.advertising = scanRecord;
        return this;
    }

    public BlePeripheral rssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    /** A primary service whose characteristics each may be read, written and notified. */
    public BlePeripheral service(String serviceId, String... characteristicIds) {
        BluetoothGattService service = new BluetoothGattService(uuid(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : characteristicIds) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        services.add(service);
        return this;
    }

    /** The value a read of this characteristic gives. */
    public BlePeripheral value(String characteristicId, byte[] value) {
        readValues.put(uuid(characteristicId), value);
        // Robolectric's gatt answers a read only for a characteristic that holds a value.
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid(characteristicId));
            if (c != null) c.setValue(value);
        }
        return this;
    }

    public BlePeripheral respond(Responder responder) {
        this.responder = responder;
        return this;
    }

    /** The device answers a write before the write completes (some devices pace packets so). */
    public BlePeripheral replyBeforeWriteCompletes() {
        replyFirst = true;
        return this;
    }

    /** Everything the app wrote, in order. */
    public List<byte[]> written() {
        return written;
    }

    public boolean connected() {
        return gatt != null;
    }

    /** Puts the device in range: Bluetooth on, its advertisement in every scan, its GATT server up. */
    public BlePeripheral install() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::connected);
        ScanRecord record = ScanRecord.parseFromBytes(advertising);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, 0x01, 0, 0, 0, 127, rssi, 0, record, System.nanoTime()));
        return this;
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        for (BluetoothGattService s : services) {
            shadowOf(newGatt).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadowOf(newGatt).allowCharacteristicNotification(c);
        }
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) gatt = null;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = readValues.get(c.getUuid());
                if (value != null) c.setValue(value);
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                written.add(value);
                if (replyFirst && responder != null) responder.onWrite(BlePeripheral.this, c.getUuid(), value);
                app.onCharacteristicWrite(g, c, status);
                if (responder != null && !replyFirst) {
                    UUID id = c.getUuid();
                    main.post(() -> responder.onWrite(BlePeripheral.this, id, value));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        });
        main.post(() -> {
            if (gatt != null) shadowOf(gatt).notifyConnection(address);
        });
    }

    /** Sends a notification of a characteristic to the connected app. */
    public void notify(String characteristicId, byte[] value) {
        BluetoothGatt g = gatt;
        if (g == null) return;
        UUID id = uuid(characteristicId);
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(id);
            if (c != null) {
                c.setValue(value);
                app.onCharacteristicChanged(g, c);
                return;
            }
        }
    }

    /** The device drops the connection. */
    public void disconnect() {
        BluetoothGatt g = gatt;
        if (g != null) shadowOf(g).notifyDisconnection(address);
    }
}
