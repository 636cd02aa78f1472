// Stand-in for the phone's Bluetooth LE advertiser (the stack behind BluetoothLeAdvertiser): it keeps
// what the app advertises, as Robolectric's shadow does, lets the devices near the phone hear it
// (a listener, e.g. a Qinglian device in pairing mode answers with its own advertisement), and then
// tells the app that advertising started, as the stack does. Active through robolectric.properties.
package standin;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

@Implements(value = BluetoothLeAdvertiser.class, minSdk = 26)
public class PhoneAdvertiser extends ShadowBluetoothLeAdvertiser {
    /**
     * Devices in range that hear what the phone advertises. Kept in the system properties: a shadow
     * and the test that installs a device may be loaded by different class loaders.
     */
    @SuppressWarnings("unchecked")
    private static List<Consumer<AdvertiseData>> listeners() {
        return (List<Consumer<AdvertiseData>>) System.getProperties()
                .computeIfAbsent("standin.phone.advertiser.listeners", k -> new CopyOnWriteArrayList<>());
    }

    public static void listen(Consumer<AdvertiseData> listener) {
        listeners().add(listener);
    }

    public static void clear() {
        listeners().clear();
    }

    @Implementation
    @Override
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
        super.startAdvertising(settings, data, callback);
        for (Consumer<AdvertiseData> l : listeners()) l.accept(data);
        new Handler(Looper.getMainLooper()).post(() -> callback.onStartSuccess(settings));
    }
}
