package com.by.smart.appkit.qinlian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.by.smart.appkit.AppTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PhoneAdvertiser;

/** Shared steps of the Qinglian tests: a person who granted what the app asks, room A101 of 轻联公寓. */
public abstract class QingSteps extends AppTest {
    @Before
    public void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        PhoneAdvertiser.clear();
        // a new app process starts with a new BLE library instance, not the last test's connections
        ReflectionHelpers.setStaticField(cn.com.heaton.blelibrary.ble.Ble.class, "instance", null);
    }

    /** Starts the app, logs in, chooses 轻联公寓 and taps room A101: its device screen, first room shown. */
    protected QingDeviceListActivity openA101() {
        openProject("轻联公寓");
        awaitView("A101");
        host.tap("A101");
        QingDeviceListActivity screen = await(QingDeviceListActivity.class);
        awaitView("双键开关");
        return screen;
    }

    /** Opens a room's tab and waits for its devices. */
    protected void openTab(String room, String device) {
        host.tap(room);
        awaitView(device);
    }

    protected void awaitToast(String text) {
        assertTrue("no toast '" + text + "' on:\n" + host.tree(), host.waitFor(() -> ShadowToast.showedToast(text), 10_000));
    }

    protected JsonObject paired(int houseTypeDeviceId) {
        for (JsonElement e : backend.rows("ql_house_devices")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("house_id").getAsInt() == 201 && d.get("housetype_device_id").getAsInt() == houseTypeDeviceId) return d;
        }
        return null;
    }

    protected JsonObject scene(int id) {
        return backend.find("ql_scenes", "ql_scene_id", String.valueOf(id));
    }
}
