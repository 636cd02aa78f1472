/*
 * Tests the touch speaker's BLE network setup. openTouchSpeaker stores Wi-Fi credentials in the
 * app preferences and opens the add screen. One test lets an installed ComboSpeaker receive the
 * Wi-Fi and go online, and one follows the Bluetooth permission and enable order through
 * Robolectric shadows. The last reopens the app during the sync window and watches for a late
 * alert.
 */
package com.by.smart.appkit.miot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.info.TouchSpeakerAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.MiotDevices;
import standin.WifiState;

/** The touch speaker gets the work Wi-Fi over BLE through the Xiaomi SDK's combo connect. */
public class TouchSpeakerBleTest extends AppTest {
    static final String MAC = "5C:E5:0C:70:04:14";

    /**
     * Resets the shared Ble singleton before each test so an earlier test's connection state is
     * not carried over.
     */
    @Before
    public void noLinkLeftOver() {
        cn.com.heaton.blelibrary.ble.Ble.getInstance().released();
    }

    @Test
    public void theTouchSpeakerGetsTheWorkWifiAndGoesOnline() {
        MiotDevices.ComboSpeaker speaker = new MiotDevices.ComboSpeaker(MAC, 2286, "xiaomi.wifispeaker.x08c", 700414, "3106").install();
        openTouchSpeaker();
        host.tap("蓝牙配网");
        awaitView("-48dBm");
        host.tap("-48dBm");
        // Polls up to 15 s for the speaker's own online flag, then checks the Wi-Fi it was sent
        // and the miiot_devices row for its did.
        assertTrue("not provisioned:\n" + host.tree(), host.waitFor(() -> speaker.online, 15_000));
        assertEquals(WifiState.WORK_SSID, speaker.wifi.get("ssid").getAsString());
        assertEquals(4, speaker.wifi.get("uid").getAsInt());
        assertNotNull(backend.find("miiot_devices", "real_did", "700414"));
        assertEquals("104", backend.find("miiot_devices", "real_did", "700414").get("house_id").getAsString());
    }

    /** Bluetooth off on a phone that has not yet allowed nearby devices: the enable prompt needs BLUETOOTH_CONNECT, so that is asked first. */
    @Test
    public void withBluetoothOffTheConnectPermissionIsAskedBeforeTheEnablePrompt() {
        Application app = RuntimeEnvironment.getApplication();
        TouchSpeakerAddActivity screen = openTouchSpeaker();
        // Denies the three runtime Bluetooth permissions on the application shadow and switches
        // the adapter off, so the tap has to ask for permission before it may request enabling.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.tap("蓝牙配网");
        assertTrue("not asked:\n" + host.tree(), host.waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null, 5_000));
        // While the permission request is pending, no enable intent may have gone out yet.
        assertFalse(host.toOtherApps.stream().anyMatch(i -> BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array holds zeros, which equals PERMISSION_GRANTED, so this reports every
        // requested permission as granted to the screen.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(host.waitFor(() -> host.toOtherApps.stream().anyMatch(i -> BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())), 5_000));
    }

    /** The app swept off mid-window: the closed screen's countdown shows no timeout alert over the reopened app. */
    @Test
    public void aScreenClosedDuringTheSyncWindowShowsNoTimeoutLater() {
        openTouchSpeaker();
        // The login QR is put in front of the camera before the scan button is tapped.
        standin.Camera.show(com.by.smart.appkit.add.Codes.qr("https://account.xiaomi.example/tvlogin?code=7Q2K9"));
        host.tap("扫码登录");
        awaitView("设备信息保存中...");
        host.reopen();
        // The outcome the test needs is that no alert appears. waitFor returns false when the 16 s
        // pass without the alert, so this call spends its full timeout.
        boolean alerted = host.waitFor(() -> host.find("同步失败，请一分钟后点击底部同步按钮！") != null, 16_000);
        assertFalse(host.tree(), alerted);
    }

    /** Room 3106's 卧室 → 触屏音箱, with the work Wi-Fi set in the settings. */
    private TouchSpeakerAddActivity openTouchSpeaker() {
        openRoom("3106");
        // commit writes synchronously, so both values are stored before the area and the add
        // screen are opened.
        prefs().edit().putString("1_SSID", WifiState.WORK_SSID).putString("1_SSIDPsw", WifiState.WORK_PASSWORD).commit();
        host.tap("卧室");
        host.settle(300);
        awaitView("触屏音箱");
        host.tap("触屏音箱");
        return await(TouchSpeakerAddActivity.class);
    }
}
