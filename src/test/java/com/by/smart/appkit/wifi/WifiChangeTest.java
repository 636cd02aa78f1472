/*
 * Drives the app through replacing two devices of room 8101, a Wi-Fi gateway and a 4-inch screen,
 * and then checks the backend rows. The @Before method stores the work SSID and password under
 * 1_SSID and 1_SSIDPsw. Each test then opens the room, long-taps the device's tile and lets the
 * replacement run. It polls the backend rows until the new device's id shows up, and ends on
 * DeviceModelListActivity.
 */
package com.by.smart.appkit.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;
import com.by.smart.appkit.change.ChangeWifiGatewayActivity;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import standin.WifiDevices;
import standin.WifiState;

/** A Wi-Fi gateway and a 4-inch screen replaced. */
public class WifiChangeTest extends AppTest {
    @Before
    public void phoneOnTheWorkWifi() {
        WifiState.install();
        // commit() writes synchronously, unlike apply(), so both values are stored before the
        // first screen opens.
        prefs().edit().putString("1_SSID", WifiState.WORK_SSID).putString("1_SSIDPsw", WifiState.WORK_PASSWORD).commit();
    }

    @Test
    public void aWifiGatewayIsReplacedAndItsSubDevicesJoinTheNewOne() {
        // The replacement gateway, answering as 601099, which the flow must find and bring online.
        WifiDevices.Miio gateway = WifiDevices.apDevice("bymiot.gateway.v3", "5C:E5:0C:10:01:99", 101, 601099);
        openRoom("8101");
        Steps.show(host, "客厅", "无线网关");
        host.longTap("无线网关");
        await(ChangeWifiGatewayActivity.class);
        JsonObject row = backend.find("house_devices", "house_device_id", "5001");
        JsonObject switchUnder = backend.find("house_devices", "house_device_id", "5004");
        // Both rows are fetched once, before the wait, and only re-read inside it. The check
        // passes only when the gateway's own row and the switch row under it (5004) both carry
        // 601099 within 25 s. The view tree is the failure message.
        assertTrue(host.tree(), host.waitFor(() -> "601099".equals(Steps.str(row, "real_id"))
                && "601099".equals(Steps.str(switchUnder, "parent_real_id")), 25_000));
        // The replaced id must also leave miiot_devices, not only the house row.
        assertNull(backend.find("miiot_devices", "real_did", "600101"));
        assertTrue(gateway.online);
        await(DeviceModelListActivity.class);
    }

    @Test
    public void aFourInchScreenIsReplacedOverTheLan() {
        // The second MAC with its colons dropped (A4:C1:38:20:01:99 becomes A4C138200199) is the
        // factory_mac that the zkp_devices lookup below uses.
        WifiDevices.FourInchLan screen = WifiDevices.fourInch("5C:E5:0C:20:01:99", "A4:C1:38:20:01:99", "bymiot.gateway.mgv4", 101);
        openRoom("8101");
        Steps.show(host, "客厅", "4寸屏网关");
        host.longTap("4寸屏网关");
        awaitView("更换4寸屏网关");
        host.tap("更换4寸屏网关");
        await(ScanFourInchQrCodeActivity.class);
        // the camera's preview shows once the camera is allowed, and the scan screen's buttons with it
        assertTrue(host.waitFor(() -> ((ViewGroup) host.need("rim")).getChildCount() > 0, 10_000));
        host.tap("手动输入");
        JsonObject row = backend.find("house_devices", "house_device_id", "5020");
        // The old id 600120 changing is not enough; the screen's own device must be online too.
        assertTrue(host.tree(), host.waitFor(() -> !Steps.str(row, "real_id").equals("600120") && screen.miio.online, 25_000));
        JsonObject triple = backend.find("zkp_devices", "factory_mac", "A4C138200199");
        // The new real_id must equal both the zkp_did keyed by the screen's factory MAC and the
        // did of its miio device.
        assertEquals(triple.get("zkp_did").getAsString(), Steps.str(row, "real_id"));
        assertEquals(String.valueOf(screen.miio.did), Steps.str(row, "real_id"));
        assertNull(backend.find("miiot_devices", "real_did", "600120"));
        await(DeviceModelListActivity.class);
    }
}
