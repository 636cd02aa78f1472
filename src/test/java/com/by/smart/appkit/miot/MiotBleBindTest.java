/*
 * Tests binding a BLE sensor from a room's area. A sensor installed through MiotDevices
 * advertises, tapSensor opens the scan screen, and tapping its row runs the bind. The checks then
 * read the sensor's token, the miot_ble_binds row and the house_devices row saved for the bound
 * did.
 */
package com.by.smart.appkit.miot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.ble.MiotScanBleActivity;
import com.by.smart.appkit.ble.SyncMiotBleDeviceActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import standin.MiotDevices;

/** A MIoT BLE device bound from the room's device screen through the Xiaomi SDK. */
public class MiotBleBindTest extends AppTest {
    static final String MAC = "A4:C1:38:70:10:07";

    /**
     * Resets the shared Ble singleton before each test so state from an earlier test's connection
     * does not reach this one.
     */
    @Before
    public void noLinkLeftOver() {
        cn.com.heaton.blelibrary.ble.Ble.getInstance().released();
    }

    /**
     * Opens room 8101, waits for the sensor type inside the area and taps it; the scan screen must
     * be up before a test looks for rows.
     */
    private void tapSensor() {
        openRoom("8101");
        host.tap("卧室");
        host.settle(300);
        awaitView("温湿度计");
        host.tap("温湿度计");
        await(MiotScanBleActivity.class);
    }

    @Test
    public void aBleSensorIsBoundAndSavedInTheRoom() {
        MiotDevices.BleSensor sensor = new MiotDevices.BleSensor(MAC, 4103, "8101").install();
        tapSensor();
        awaitView("-48dBm");
        host.tap("-48dBm");
        await(SyncMiotBleDeviceActivity.class);
        assertNotNull(sensor.token);
        JsonObject bind = backend.find("miot_ble_binds", "mac", MAC);
        assertNotNull(bind);
        // The bind row stores the token the sensor received as lowercase hex, which bytesHex
        // produces from the raw bytes.
        assertEquals(bytesHex(sensor.token), bind.get("token").getAsString());
        String did = bind.get("did").getAsString();
        // Saving the device to the room happens after the bind, so this polls up to 15 s for a
        // house_devices row whose real_id is the did from the bind row.
        assertTrue("not saved:\n" + host.tree(), host.waitFor(() -> backend.find("house_devices", "real_id", did) != null, 15_000));
        JsonObject saved = backend.find("house_devices", "real_id", did);
        assertEquals("1007", saved.get("house_type_device_id").getAsString());
        assertEquals("101", saved.get("house_id").getAsString());
    }

    @Test
    public void onlyDevicesOfTheRoomsModelAreListedAndAnUnboundOneIsNotSaved() {
        MiotDevices.BleSensor other = new MiotDevices.BleSensor("A4:C1:38:70:09:93", 0x0993, "8101").install();
        other.ble.rssi(-60);
        tapSensor();
        // The asserts check for absence, so the fixed two-second settle gives the scan time to
        // list the other sensor if it were going to.
        host.settle(2_000);
        assertTrue(host.find("-60dBm") == null);
        assertTrue(host.find("tv_rssi") == null);
        assertEquals(null, backend.find("miot_ble_dids", "mac", "A4:C1:38:70:09:93"));
    }

    /**
     * Masks each byte with 0xff and formats it as two lowercase hex digits, so the bytes {-1, 10}
     * give "ff0a"; an empty array gives "".
     */
    static String bytesHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
