/*
 * Each test installs a 4-inch screen device. scan() then stores the project's Wi-Fi name and
 * password in preferences, opens room 8101, long-presses the screen's entry, chooses the Wi-Fi
 * set-up item and shows a QR code to the scanner. A code carrying the device's MAC and model leads
 * to the Wi-Fi being written and the set-up screens closing. A code with another model is refused
 * on the scanner with nothing written, and a code with another MAC ends in the not-found messages.
 */
package com.by.smart.appkit.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.add.Codes;
import com.by.smart.appkit.add.Rooms;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;

import org.junit.Test;

import standin.BleDevices;
import standin.Camera;

/** The 4-inch screen's Wi-Fi set over BLE after its QR code is scanned (type 2). */
public class FourInchWifiTest extends BleSteps {
    static final String MAC = "5C:E5:0C:00:01:20";

    /** In room 8101, the 4-inch screen's Wi-Fi set-up chosen on its long press, with its QR before the camera. */
    private void scan(String qrText) {
        // commit writes synchronously, so the values are in place before the room opens.
        prefs().edit().putString("1_SSID", "Hotel-IoT").putString("1_SSIDPsw", "iot2026").commit();
        openRoom("8101");
        Rooms.longTap(host, "客厅", "4寸屏网关");
        awaitView("配置WIFI网络");
        host.tap("配置WIFI网络");
        await(ScanFourInchQrCodeActivity.class);
        Camera.show(Codes.qr(qrText));
    }

    @Test
    public void theScreensWifiIsWrittenEncrypted() {
        BleDevices.FourInchWifi device = new BleDevices.FourInchWifi(MAC, true).install();
        scan("mac:5ce50c000120,mod:bymiot.gateway.mgv4");
        assertTrue("wifi not set:\n" + host.tree(), host.waitFor(() -> device.wifi != null, 15_000));
        assertEquals("Hotel-IoT", device.wifi.get("ssid").getAsString());
        assertEquals("iot2026", device.wifi.get("passwd").getAsString());
        assertTrue(host.waitFor(() -> !(host.current() instanceof FourInchConfigWifiActivity)
                && !(host.current() instanceof ScanFourInchQrCodeActivity), 5_000));
    }

    @Test
    public void aCodeOfAnotherModelIsRefused() {
        BleDevices.FourInchWifi device = new BleDevices.FourInchWifi(MAC, true).install();
        scan("mac:5ce50c000120,mod:bymiot.gateway.mgv1");
        awaitView("与配网设备类型不一致，请重新扫描");
        assertTrue(host.current() instanceof ScanFourInchQrCodeActivity);
        assertNull(device.wifi);
    }

    @Test
    public void aScreenOutOfRangeIsReportedNotFound() {
        new BleDevices.FourInchWifi(MAC, true).install();
        // Only the last MAC byte differs from the installed screen's: a0 instead of 20.
        scan("mac:5ce50c0001a0,mod:bymiot.gateway.mgv4");
        assertTrue(host.waitFor(() -> host.find("1、设备连接失败，未找到4寸屏") != null, 20_000));
        awaitView("未查找到设备");
    }
}
