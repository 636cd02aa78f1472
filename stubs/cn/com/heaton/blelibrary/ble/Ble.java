// Stand-in for Android-BLE's Ble (cn.com.heaton.blelibrary, not served on the registries here): the one
// BLE entry point of the app, with only the members the app calls, doing the work on android.bluetooth:
// LE scan, connectGatt, service discovery, MTU, notify (CCC descriptor), read, write and entity writes
// in packets. GATT operations of a device run one at a time, as Android needs; every app callback is
// delivered on the main thread.
package cn.com.heaton.blelibrary.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.heaton.blelibrary.ble.model.EntityData;

/**
 * Keeps one shared Ble per process, with known devices by address and at most one Link per
 * address, and drives android.bluetooth behind the library's method names. connect opens a GATT
 * link and arms a timeout that closes it if it is still connecting. Once connected it discovers
 * services, then reports onReady. setMTU, notify changes, reads and writes each become an Op in
 * the link's queue. next starts the following Op when an Op declines to start or when the GATT
 * callback of the running one arrives. writeEntity splits data into packets and chains them
 * through onWritten, so each packet is queued only after the previous write completes.
 */
@SuppressWarnings({"MissingPermission", "unchecked"})
public class Ble<T extends BleDevice> {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FAILED = -1;
    private static Ble<?> instance;
    private static final Options OPTIONS = new Options();

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    /** The library's settings, set once before create(). */
    public static class Options {
        boolean autoConnect;
        boolean ignoreRepeat;
        int connectFailedRetryCount;
        long connectTimeout = 10_000;
        long scanPeriod = 10_000;
        int maxConnectNum = 7;
        String logTag = "AndroidBLE";
        boolean logBleEnable;
        boolean throwBleException;
        UUID uuidService;
        UUID uuidWriteCha;
        UUID uuidReadCha;
        UUID uuidNotifyCha;
        BleFactory<?> factory;

        public Options setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        /**
         * Stored but never read in this stub, so every scan result reaches onLeScan again. The
         * library skips devices already reported when this is set.
         */
        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            this.ignoreRepeat = ignoreRepeat;
            return this;
        }

        /**
         * Stored but never read in this stub, so a failed connection is not tried again; the
         * library retries that many times.
         */
        public Options setConnectFailedRetryCount(int count) {
            this.connectFailedRetryCount = count;
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        /**
         * Stored but never read in this stub, so any number of links may be open at once.
         */
        public Options setMaxConnectNum(int maxConnectNum) {
            this.maxConnectNum = maxConnectNum;
            return this;
        }

        public Options setLogTAG(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Options setLogBleEnable(boolean logBleEnable) {
            this.logBleEnable = logBleEnable;
            return this;
        }

        public Options setThrowBleException(boolean throwBleException) {
            this.throwBleException = throwBleException;
            return this;
        }

        public Options setUuidService(UUID uuid) {
            this.uuidService = uuid;
            return this;
        }

        /**
         * Ignores its argument in this stub; the library keeps these UUIDs in its options.
         */
        public Options setUuidServicesExtra(UUID[] uuids) {
            return this;
        }

        public Options setUuidWriteCha(UUID uuid) {
            this.uuidWriteCha = uuid;
            return this;
        }

        public Options setUuidReadCha(UUID uuid) {
            this.uuidReadCha = uuid;
            return this;
        }

        public Options setUuidNotifyCha(UUID uuid) {
            this.uuidNotifyCha = uuid;
            return this;
        }

        public <T extends BleDevice> Options setFactory(BleFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
            Ble<T> ble = (Ble<T>) getInstance();
            ble.init(context, callback);
            return ble;
        }
    }

    /** One GATT operation waiting for its turn on a device. */
    private interface Op {
        boolean start(BluetoothGatt gatt);
    }

    /** A connection to one device. */
    private final class Link {
        final T device;
        BleConnectCallback<T> connectCallback;
        BluetoothGatt gatt;
        final Deque<Op> ops = new ArrayDeque<>();
        boolean busy;
        final Map<UUID, BleNotifyCallback<T>> notifyCallbacks = new LinkedHashMap<>();
        /** Characteristics whose CCC write is not the last of an enableNotify: their success is not reported. */
        final java.util.Set<UUID> quietNotify = new java.util.HashSet<>();
        BleReadCallback<T> readCallback;
        BleWriteCallback<T> writeCallback;
        BleMtuCallback<T> mtuCallback;
        Runnable onWritten;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (device.getConnectionState() == BleDevice.CONNECTING) {
                    close(Link.this);
                    device.setConnectionState(BleDevice.DISCONNECTED);
                    if (connectCallback != null) connectCallback.onConnectTimeOut(device);
                }
            }
        };

        Link(T device) {
            this.device = device;
        }
    }

    private Context context;
    /** The context given to create(); null before it and after released(). */
    private Context initContext;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object locker = new Object();
    private final Map<String, T> devices = new LinkedHashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private BleScanCallback<T> scanCallback;
    private ScanCallback systemScanCallback;
    private boolean scanning;

    public static <T extends BleDevice> Ble<T> getInstance() {
        synchronized (Ble.class) {
            if (instance == null) instance = new Ble<>();
            return (Ble<T>) instance;
        }
    }

    public static Options options() {
        return OPTIONS;
    }

    private void init(Context context, InitCallback callback) {
        this.context = context.getApplicationContext();
        this.initContext = this.context;
        if (getBluetoothAdapter() == null) {
            callback.failed(2005);
        } else {
            callback.success();
        }
    }

    private Context context() {
        if (context == null) {
            context = (Context) callStatic("android.app.ActivityThread", "currentApplication");
        }
        return context;
    }

    private static Object callStatic(String cls, String method) {
        try {
            return Class.forName(cls).getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getContext() {
        return initContext;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBle(Context context) {
        return getBluetoothAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void turnOnBlueTooth(Activity activity) {
        if (!isBleEnable()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    }

    public Object getLocker() {
        return locker;
    }

    /** The device object for an address, made with the factory when it is not known yet. */
    public T getBleDevice(String address) {
        synchronized (locker) {
            T device = devices.get(address);
            if (device == null) {
                BluetoothDevice remote = getBluetoothAdapter().getRemoteDevice(address);
                device = newDevice(address, remote.getName());
            }
            return device;
        }
    }

    private T newDevice(String address, String name) {
        T device = OPTIONS.factory != null ? (T) OPTIONS.factory.create(address, name) : (T) new BleDevice(address, name) {
        };
        devices.put(address, device);
        return device;
    }

    public List<T> getConnectedDevices() {
        List<T> out = new ArrayList<>();
        for (Link l : links.values()) if (l.device.isConnected()) out.add(l.device);
        return out;
    }

    // ----- scanning -----

    public boolean isScanning() {
        return scanning;
    }

    public void startScan(BleScanCallback<T> callback) {
        startScan(callback, OPTIONS.scanPeriod);
    }

    public void startScan(BleScanCallback<T> callback, long scanPeriod) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            main.post(() -> callback.onScanFailed(2006));
            return;
        }
        if (scanning) stopScan();
        scanCallback = callback;
        scanning = true;
        systemScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice remote = result.getDevice();
                byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                main.post(() -> {
                    T device;
                    synchronized (locker) {
                        device = devices.get(remote.getAddress());
                        if (device == null) device = newDevice(remote.getAddress(), remote.getName());
                    }
                    BleScanCallback<T> cb = scanCallback;
                    if (cb != null && scanning) cb.onLeScan(device, result.getRssi(), record);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(() -> {
                    scanning = false;
                    if (callback != null) callback.onScanFailed(errorCode);
                });
            }
        };
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                systemScanCallback);
        main.post(callback::onStart);
        if (scanPeriod > 0) main.postDelayed(stopper, scanPeriod);
    }

    private final Runnable stopper = this::stopScan;

    public void stopScan() {
        main.removeCallbacks(stopper);
        if (!scanning) return;
        scanning = false;
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null && systemScanCallback != null) {
            adapter.getBluetoothLeScanner().stopScan(systemScanCallback);
        }
        BleScanCallback<T> cb = scanCallback;
        if (cb != null) main.post(cb::onStop);
    }

    // ----- connections -----

    public void connect(String address, BleConnectCallback<T> callback) {
        connect(getBleDevice(address), callback);
    }

    public void connect(T device, BleConnectCallback<T> callback) {
        synchronized (locker) {
            devices.put(device.getBleAddress(), device);
            Link link = links.get(device.getBleAddress());
            if (link != null && link.gatt != null && device.isConnected()) {
                link.connectCallback = callback;
                main.post(() -> callback.onReady(device));
                return;
            }
            if (link != null) close(link);
            link = new Link(device);
            link.connectCallback = callback;
            links.put(device.getBleAddress(), link);
            device.setConnectionState(BleDevice.CONNECTING);
            main.post(() -> callback.onConnectionChanged(device));
            BluetoothDevice remote = getBluetoothAdapter().getRemoteDevice(device.getBleAddress());
            link.gatt = remote.connectGatt(context(), OPTIONS.autoConnect, gattCallback(link), BluetoothDevice.TRANSPORT_LE);
            main.postDelayed(link.timeout, OPTIONS.connectTimeout);
        }
    }

    /** Asks for a connection priority (BluetoothGatt.CONNECTION_PRIORITY_*) on a connected device. */
    public boolean requestConnectionPriority(String address, int priority) {
        Link link = links.get(address);
        return link != null && link.gatt != null && link.gatt.requestConnectionPriority(priority);
    }

    public void cancelConnecting(T device) {
        Link link = links.remove(device.getBleAddress());
        if (link == null) return;
        close(link);
        device.setConnectionState(BleDevice.DISCONNECTED);
        if (link.connectCallback != null) {
            BleConnectCallback<T> cb = link.connectCallback;
            main.post(() -> cb.onConnectCancel(device));
        }
    }

    public void disconnect(T device) {
        Link link = links.get(device.getBleAddress());
        if (link == null || link.gatt == null) return;
        link.gatt.disconnect();
    }

    public void disconnectAll() {
        for (Link link : new ArrayList<>(links.values())) {
            if (link.gatt != null) link.gatt.disconnect();
        }
    }

    private void close(Link link) {
        main.removeCallbacks(link.timeout);
        if (link.gatt != null) {
            link.gatt.close();
            link.gatt = null;
        }
        link.ops.clear();
        link.busy = false;
    }

    /** Forgets a callback the app registered (scan, connect, notify, ...), so it is not called again. */
    public void cancelCallback(Object callback) {
        if (callback == scanCallback) scanCallback = null;
        for (Link link : links.values()) {
            if (link.connectCallback == callback) link.connectCallback = null;
            link.notifyCallbacks.values().removeIf(c -> c == callback);
            if (link.readCallback == callback) link.readCallback = null;
            if (link.writeCallback == callback) link.writeCallback = null;
            if (link.mtuCallback == callback) link.mtuCallback = null;
        }
    }

    /** Stops scanning, closes every connection and forgets every callback. */
    public void released() {
        stopScan();
        scanCallback = null;
        for (Link link : new ArrayList<>(links.values())) {
            close(link);
            link.device.setConnectionState(BleDevice.DISCONNECTED);
        }
        links.clear();
        initContext = null;
    }

    private BluetoothGattCallback gattCallback(Link link) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                main.post(() -> {
                    T device = link.device;
                    BleConnectCallback<T> cb = link.connectCallback;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        main.removeCallbacks(link.timeout);
                        device.setConnectionState(BleDevice.CONNECTED);
                        if (cb != null) cb.onConnectionChanged(device);
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        boolean wasConnecting = device.getConnectionState() == BleDevice.CONNECTING;
                        device.setConnectionState(BleDevice.DISCONNECTED);
                        close(link);
                        links.remove(device.getBleAddress());
                        if (cb != null) {
                            if (wasConnecting && status != BluetoothGatt.GATT_SUCCESS) cb.onConnectException(device, status);
                            cb.onConnectionChanged(device);
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                main.post(() -> {
                    BleConnectCallback<T> cb = link.connectCallback;
                    if (cb == null) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onServicesDiscovered(link.device, gatt);
                        cb.onReady(link.device);
                    } else {
                        cb.onConnectException(link.device, status);
                    }
                });
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                main.post(() -> {
                    if (link.mtuCallback != null) link.mtuCallback.onMtuChanged(link.device, mtu, status);
                    next(link);
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                main.post(() -> {
                    BleNotifyCallback<T> cb = link.notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
                    boolean quiet = link.quietNotify.remove(descriptor.getCharacteristic().getUuid());
                    if (cb != null && !(quiet && status == BluetoothGatt.GATT_SUCCESS)) {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            cb.onNotifyFailed(link.device, status);
                        } else if (descriptor.getValue() != null
                                && descriptor.getValue()[0] == BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE[0]) {
                            cb.onNotifyCanceled(link.device);
                        } else {
                            cb.onNotifySuccess(link.device);
                        }
                    }
                    next(link);
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Each notification carries its own value, as Android hands it over.
                byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
                main.post(() -> {
                    characteristic.setValue(value);
                    BleNotifyCallback<T> cb = link.notifyCallbacks.get(characteristic.getUuid());
                    if (cb != null) cb.onChanged(link.device, characteristic);
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                main.post(() -> {
                    BleReadCallback<T> cb = link.readCallback;
                    if (cb != null) {
                        if (status == BluetoothGatt.GATT_SUCCESS) cb.onReadSuccess(link.device, characteristic);
                        else cb.onReadFailed(link.device, status);
                    }
                    next(link);
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                main.post(() -> {
                    Runnable written = link.onWritten;
                    link.onWritten = null;
                    if (written != null) {
                        written.run();
                    } else {
                        BleWriteCallback<T> cb = link.writeCallback;
                        if (cb != null) {
                            if (status == BluetoothGatt.GATT_SUCCESS) cb.onWriteSuccess(link.device, characteristic);
                            else cb.onWriteFailed(link.device, status);
                        }
                    }
                    next(link);
                });
            }
        };
    }

    /** Queues one GATT operation of a device; false when the device is not connected. */
    private boolean enqueue(T device, Op op) {
        Link link = links.get(device.getBleAddress());
        if (link == null || link.gatt == null || !device.isConnected()) return false;
        link.ops.add(op);
        if (!link.busy) next(link);
        return true;
    }

    private void next(Link link) {
        link.busy = false;
        while (!link.ops.isEmpty() && link.gatt != null) {
            Op op = link.ops.poll();
            if (op.start(link.gatt)) {
                link.busy = true;
                return;
            }
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID cha) {
        if (gatt == null || cha == null) return null;
        if (service != null) {
            BluetoothGattService s = gatt.getService(service);
            return s == null ? null : s.getCharacteristic(cha);
        }
        for (BluetoothGattService s : gatt.getServices()) {
            BluetoothGattCharacteristic c = s.getCharacteristic(cha);
            if (c != null) return c;
        }
        return null;
    }

    // ----- MTU, notify, read, write -----

    public boolean setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        Link link = links.get(address);
        if (link == null) return false;
        link.mtuCallback = callback;
        return enqueue(link.device, gatt -> gatt.requestMtu(mtu));
    }

    /**
     * Turns notifications on or off for every characteristic of the device that notifies or
     * indicates (the app routes their changes by UUID in one callback); success is reported once,
     * after the last one.
     */
    public void enableNotify(T device, boolean enable, BleNotifyCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        List<BluetoothGattCharacteristic> all = new ArrayList<>();
        if (link != null && link.gatt != null) {
            for (BluetoothGattService s : link.gatt.getServices()) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) all.add(c);
                }
            }
        }
        if (all.isEmpty()) {
            main.post(() -> callback.onNotifyFailed(device, FAILED));
            return;
        }
        for (int k = 0; k < all.size(); k++) {
            BluetoothGattCharacteristic c = all.get(k);
            if (k < all.size() - 1) link.quietNotify.add(c.getUuid());
            enableNotifyByUuid(device, enable, c.getService().getUuid(), c.getUuid(), callback);
        }
    }

    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUuid, UUID characteristicUuid,
                                   BleNotifyCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        boolean queued = link != null && enqueue(device, gatt -> {
            BluetoothGattCharacteristic c = characteristic(gatt, serviceUuid, characteristicUuid);
            if (c == null || !gatt.setCharacteristicNotification(c, enable)) {
                main.post(() -> callback.onNotifyFailed(device, FAILED));
                return false;
            }
            link.notifyCallbacks.put(c.getUuid(), callback);
            BluetoothGattDescriptor ccc = c.getDescriptor(CCC);
            if (ccc == null) {
                if (!link.quietNotify.remove(c.getUuid())) main.post(() -> callback.onNotifySuccess(device));
                return false;
            }
            byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                    ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            ccc.setValue(value);
            return gatt.writeDescriptor(ccc);
        });
        if (!queued) main.post(() -> callback.onNotifyFailed(device, FAILED));
    }

    public boolean read(T device, BleReadCallback<T> callback) {
        return readByUuid(device, OPTIONS.uuidService, OPTIONS.uuidReadCha, callback);
    }

    public boolean readByUuid(T device, UUID serviceUuid, UUID characteristicUuid, BleReadCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        if (link == null) return false;
        return enqueue(device, gatt -> {
            BluetoothGattCharacteristic c = characteristic(gatt, serviceUuid, characteristicUuid);
            link.readCallback = callback;
            if (c == null || !gatt.readCharacteristic(c)) {
                main.post(() -> callback.onReadFailed(device, FAILED));
                return false;
            }
            return true;
        });
    }

    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        return writeByUuid(device, data, OPTIONS.uuidService, OPTIONS.uuidWriteCha, callback);
    }

    public boolean writeByUuid(T device, byte[] data, UUID serviceUuid, UUID characteristicUuid,
                               BleWriteCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        if (link == null) return false;
        return enqueue(device, gatt -> {
            BluetoothGattCharacteristic c = characteristic(gatt, serviceUuid, characteristicUuid);
            link.writeCallback = callback;
            if (c == null) {
                main.post(() -> callback.onWriteFailed(device, FAILED));
                return false;
            }
            c.setValue(data);
            if (!gatt.writeCharacteristic(c)) {
                main.post(() -> callback.onWriteFailed(device, FAILED));
                return false;
            }
            return true;
        });
    }

    /** Writes large data in packets of packLength, delay apart, each after the last is written. */
    public void writeEntity(EntityData entity, BleWriteEntityCallback<T> callback) {
        T device = devices.get(entity.getAddress());
        Link link = device == null ? null : links.get(device.getBleAddress());
        byte[] data = entity.getData();
        if (link == null || data == null || !device.isConnected()) {
            main.post(callback::onWriteFailed);
            return;
        }
        int size = Math.max(1, entity.getPackLength());
        List<byte[]> packets = new ArrayList<>();
        for (int at = 0; at < data.length; at += size) {
            int n = Math.min(size, data.length - at);
            byte[] p = new byte[entity.isLastPackComplete() ? size : n];
            System.arraycopy(data, at, p, 0, n);
            packets.add(p);
        }
        sendPacket(link, packets, 0, entity.getDelay(), callback);
    }

    private void sendPacket(Link link, List<byte[]> packets, int index, long delay, BleWriteEntityCallback<T> callback) {
        if (index == packets.size()) {
            callback.onWriteSuccess();
            return;
        }
        boolean queued = enqueue(link.device, gatt -> {
            BluetoothGattCharacteristic c = characteristic(gatt, OPTIONS.uuidService, OPTIONS.uuidWriteCha);
            if (c == null) {
                main.post(callback::onWriteFailed);
                return false;
            }
            c.setValue(packets.get(index));
            link.onWritten = () -> main.postDelayed(() -> sendPacket(link, packets, index + 1, delay, callback), delay);
            if (!gatt.writeCharacteristic(c)) {
                link.onWritten = null;
                main.post(callback::onWriteFailed);
                return false;
            }
            return true;
        });
        if (!queued) main.post(callback::onWriteFailed);
    }
}
