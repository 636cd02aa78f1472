package com.by.smart.appkit.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.by.smart.appkit.AppTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the device-info tests: the sample room 3106 and its set-up devices (a tall screen shows every row). */
public abstract class InfoTest extends AppTest {
    /** A person who granted what the app asks, with location and Bluetooth on. */
    @org.junit.Before
    public void phoneReady() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_ADVERTISE,
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");      // mounted shared storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);                          // "all files access" granted
        cn.com.heaton.blelibrary.ble.Ble.getInstance().released();   // no link left over from an earlier test
    }

    /** Opens room 3106 and taps a device in the tab it sits in; waits for the screen it opens. */
    protected <T extends Activity> T openDevice(String tab, String device, Class<T> screen) {
        openRoom("3106");
        host.tap(tab);
        host.tap(device);
        return await(screen);
    }

    /** Lets time pass on the main looper (delayed messages, polls), as a person waits. */
    protected void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.settle(20);
        }
    }

    /** Waits, letting the looper's clock run, until the condition holds. */
    protected boolean until(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            pass(100);
        }
        return condition.getAsBoolean();
    }

    protected void awaitText(String idOrText) {
        assertTrue("no '" + idOrText + "' on:\n" + host.tree(), until(() -> host.find(idOrText) != null, 10_000));
    }

    /** The text of a shown view, or "" while it is not shown. */
    protected String text(String id) {
        android.view.View v = host.find(id);
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : "";
    }

    /** A state value the backend keeps for a device (house device id). */
    protected JsonObject state(String key, String deviceId) {
        JsonObject all = backend.store.getAsJsonObject(key);
        return all == null || !all.has(deviceId) ? new JsonObject() : all.getAsJsonObject(deviceId);
    }

    protected JsonObject houseDevice(int houseDeviceId) {
        for (JsonElement e : backend.rows("house_devices")) {
            if (e.getAsJsonObject().get("house_device_id").getAsInt() == houseDeviceId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The toast shown latest, waiting for a new one. */
    protected String awaitToast() {
        String[] seen = new String[1];
        assertTrue("no toast on:\n" + host.tree(), until(() -> (seen[0] = host.newToast()) != null, 10_000));
        return seen[0];
    }
}
