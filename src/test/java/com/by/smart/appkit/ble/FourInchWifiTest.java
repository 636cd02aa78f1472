package com.by.smart.appkit.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.BleDevices;
import standin.Camera;

/** Issue 4, job 3: the 4-inch screen's Wi-Fi set over BLE after its QR code is scanned (type 2). */
public class FourInchWifiTest extends BleSteps {
    static final String MAC = "5C:E5:0C:00:01:20";

    private static String qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(image, "png", f);
        return f.getAbsolutePath();
    }

    /** In room 8101, the scan screen of the 4-inch screen's Wi-Fi set-up, with its QR before the camera. */
    private void scan(String qrText) throws Exception {
        prefs().edit().putString("1_SSID", "Hotel-IoT").putString("1_SSIDPsw", "iot2026").commit();
        openRoom("8101");
        LocalHouseDeviceTypeBean screen = BYSmartDeploy.gHDTLMap.values().stream()
                .filter(d -> "bymiot.gateway.mgv4".equals(d.getModel())).findFirst().orElse(null);
        assertNotNull(screen);
        Camera.show(qr(qrText));
        host.open(new Intent(host.current(), ScanFourInchQrCodeActivity.class)
                .putExtra("HouseDeviceBean", screen).putExtra("type", 2));
    }

    @Test
    public void job3_theScreensWifiIsWrittenEncrypted() throws Exception {
        BleDevices.FourInchWifi device = new BleDevices.FourInchWifi(MAC, true).install();
        scan("mac:5ce50c000120,mod:bymiot.gateway.mgv4");
        await(FourInchConfigWifiActivity.class);
        assertTrue("wifi not set:\n" + host.tree(), host.waitFor(() -> device.wifi != null, 15_000));
        assertEquals("Hotel-IoT", device.wifi.get("ssid").getAsString());
        assertEquals("iot2026", device.wifi.get("passwd").getAsString());
        assertTrue(host.waitFor(() -> !(host.current() instanceof FourInchConfigWifiActivity)
                && !(host.current() instanceof ScanFourInchQrCodeActivity), 5_000));
    }

    @Test
    public void aCodeOfAnotherModelIsRefused() throws Exception {
        BleDevices.FourInchWifi device = new BleDevices.FourInchWifi(MAC, true).install();
        scan("mac:5ce50c000120,mod:bymiot.gateway.mgv1");
        awaitView("与配网设备类型不一致，请重新扫描");
        assertTrue(host.current() instanceof ScanFourInchQrCodeActivity);
        assertNull(device.wifi);
    }

    @Test
    public void aScreenOutOfRangeIsReportedNotFound() throws Exception {
        new BleDevices.FourInchWifi(MAC, true).install();
        scan("mac:5ce50c0001a0,mod:bymiot.gateway.mgv4");
        await(FourInchConfigWifiActivity.class);
        assertTrue(host.waitFor(() -> host.find("1、设备连接失败，未找到4寸屏") != null, 20_000));
        awaitView("未查找到设备");
    }
}
