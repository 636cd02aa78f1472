/*
 * Tests adding Wi-Fi and LAN devices in room 3201, whose rows carry house 103. Before each test,
 * WifiState is installed and a saved Wi-Fi preset is stored, so the add screens find the work
 * network ready. Each test registers the device through WifiDevices before opening the room. It
 * then taps the device on its area tab and waits up to 25 s for the house-device row. Finally it
 * checks the saved real_id and MAC and the router settings the device received.
 */
package com.by.smart.appkit.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.add.AddFourInchSpeakerActivity;
import com.by.smart.appkit.add.AddRcuActivity;
import com.by.smart.appkit.add.NewWifiAddActivity;
import com.by.smart.appkit.configModule.BYResetInfoActivity;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import standin.WifiDevices;
import standin.WifiState;

/** Wi-Fi and LAN devices added to a room. */
public class WifiAddTest extends AppTest {
    /**
     * This records the networks the phone joined and the current SSID, for the plug test's checks.
     */
    private WifiState wifi;

    @Before
    public void phoneOnTheWorkWifi() {
        wifi = WifiState.install();
        // the project's Wi-Fi preset made earlier
        prefs().edit().putString("1_SSID", WifiState.WORK_SSID).putString("1_SSIDPsw", WifiState.WORK_PASSWORD).commit();
    }

    @Test
    public void aWifiPlugIsSetUpThroughItsHotspotAndSaved() {
        // The device is registered with model, MAC, house 103 and real id 301025, and 720 expects
        // that id back.
        WifiDevices.Miio plug = WifiDevices.apDevice("by.plug.v1", "5C:E5:0C:10:25:01", 103, 301025);
        openRoom("3201");
        Steps.show(host, "卫生间", "智能插座");
        host.tap("智能插座");
        await(NewWifiAddActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(103, "1025") != null, 25_000));
        JsonObject row = houseDevice(103, "1025");
        assertEquals("301025", row.get("real_id").getAsString());
        // The MAC is upper-cased before comparing, so the saved row may use either case; the RCU
        // check at 739 compares exactly.
        assertEquals("5C:E5:0C:10:25:01", row.get("mac").getAsString().toUpperCase());
        assertEquals(WifiState.WORK_SSID, plug.router.get("ssid").getAsString());
        assertEquals(WifiState.WORK_PASSWORD, plug.router.get("passwd").getAsString());
        // The first network joined must be the plug's hotspot, whose name is the model with dots
        // turned to dashes: by-plug-v1_miap2501.
        assertEquals("by.plug.v1_miap2501".replace('.', '-'), wifi.joins.get(0));
        // After the set-up, the phone is back on the work Wi-Fi.
        assertEquals(WifiState.WORK_SSID, wifi.ssid());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void anRcuAnnouncedOnTheLanIsGivenTheWorkWifiAndSaved() {
        WifiDevices.Miio rcu = WifiDevices.rcu("5C:E5:0C:30:10:03", "bymiot.rcu.v1", 103, 301003);
        openRoom("3201");
        Steps.show(host, "客厅", "RCU主机");
        host.tap("RCU主机");
        await(AddRcuActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(103, "1003") != null, 25_000));
        JsonObject row = houseDevice(103, "1003");
        assertEquals("301003", row.get("real_id").getAsString());
        assertEquals("5C:E5:0C:30:10:03", row.get("mac").getAsString());   // the MAC the cloud knows
        assertEquals(WifiState.WORK_SSID, rcu.router.get("ssid").getAsString());
        // The RCU's router settings also carry uid 1.
        assertEquals(1, rcu.router.get("uid").getAsInt());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void theResetLinkOfAMixedRcuTypeOpensItsStepsAndTheAddGoesOn() {
        JsonObject type = backend.find("house_type_devices", "housetypedevice_id", "1003");
        // With mix set to 1, the model field lists two models joined by |@|.
        type.addProperty("mix", "1");
        type.addProperty("model", "bymiot.rcu.v1|@|bymiot.rcu.v2");
        WifiDevices.rcu("5C:E5:0C:30:10:03", "bymiot.rcu.v1", 103, 301003);
        openRoom("3201");
        Steps.show(host, "客厅", "RCU主机");
        host.tap("RCU主机");
        await(AddRcuActivity.class);
        host.tap("tv_reset_instruction");
        await(BYResetInfoActivity.class);
        // Returning from the reset steps leaves the add running, and the row is still saved.
        host.back();
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(103, "1003") != null, 25_000));
    }

    @Test
    public void aFourInchScreenGetsItsCredentialsOverTcpThenTheWorkWifiAndIsSaved() {
        WifiDevices.FourInchLan screen = WifiDevices.fourInch("5C:E5:0C:20:10:20", "A4:C1:38:20:10:20", "bymiot.gateway.mgv4", 103);
        openRoom("3201");
        Steps.show(host, "客厅", "4寸屏网关");
        host.tap("4寸屏网关");
        await(AddFourInchSpeakerActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(103, "1020") != null, 25_000));
        JsonObject row = houseDevice(103, "1020");
        // The triple is found by the BLE MAC without colons, A4:C1:38:20:10:20 becoming
        // A4C138201020.
        JsonObject triple = backend.find("zkp_devices", "factory_mac", "A4C138201020");
        assertEquals(triple.get("zkp_did").getAsString(), row.get("real_id").getAsString());
        assertTrue(triple.get("written").getAsBoolean());
        assertEquals("5C:E5:0C:20:10:20", row.get("mac").getAsString());
        // The first TCP message the screen receives carries the saved did and the colon-less MAC.
        assertEquals("did=" + row.get("real_id").getAsString() + ";mac=A4C138201020", screen.received.get(0));
        assertEquals(WifiState.WORK_PASSWORD, screen.miio.router.get("passwd").getAsString());
        await(DeviceModelListActivity.class);
    }
}
