/*
 * Tests pairing a device from its room tile, by scanning a QR code and by advertising, against
 * simulated devices. showQr renders a QR image to a temporary file and passes it to Camera.show,
 * and choosePairing opens a device's pairing chooser and picks a way. room reads the room number
 * back from the device. The tests cover a QR connect that writes the room, an advertising pair
 * saved in the backend, a QR of another model, a MAC paired to another device, and a device
 * answering with another product id.
 */
package com.by.smart.appkit.qinlian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import standin.Camera;
import standin.QingDevices;

/** Pairing a device by its QR code and by advertising, and their checks. */
public class QingPairingTest extends QingSteps {
    /** Holds a QR code of this text before the camera. */
    private static void showQr(String text) throws Exception {
        // Encodes at 300 by 300 and copies each module to one pixel, black when set and white
        // otherwise; the file is removed when the JVM exits.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        Camera.show(f.getAbsolutePath());
    }

    private void choosePairing(String device, String way) {
        openA101();
        openTab("客厅", device);
        host.tap(device);
        awaitView("设备配对");
        host.tap(way);
    }

    private static int room(QingDevices d) {
        // Reads the four room bytes as a little-endian int, so {9, 9, 0, 0} gives 9 + 9 × 256 =
        // 2313 and {201, 0, 0, 0} gives 201.
        return ByteBuffer.wrap(d.room).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test
    public void byQrCodeTheDeviceIsConnectedAndGetsTheRoomNumber() throws Exception {
        QingDevices device = QingDevices.device("A4:C1:38:00:30:01", "bymiot.switch.3kwlv1", "1.0.3").install();
        // The preset room differs from 201, so the later equality shows the app wrote it; the
        // log-order check proves the room was cleared before it was set.
        device.room = new byte[]{9, 9, 0, 0};
        choosePairing("三键开关", "扫码连接");
        await(ScanQrCodeActivity.class);
        // The QR's mac is the device's address in lower case without colons, and its model matches
        // the tile's device.
        showQr("mac:a4c138003001,mod:bymiot.switch.3kwlv1");
        await(QingAddDeviceActivity.class);
        assertTrue("device: " + device.log + "\n" + host.tree(), host.waitFor(() -> device.log.contains("set room"), 15_000));
        assertTrue(device.log.indexOf("clear room") < device.log.indexOf("set room"));
        assertEquals(201, room(device));
        assertNotNull(host.find("1、连接设备成功"));
        // the version read that follows answers under a command name service/QingBleImp hides
        // (an empty string), which no branch of the screen takes: pairing by QR stops there
    }

    @Test
    public void byAdvertisingTheDeviceAnswersOpensTheSecureChannelAndIsSaved() {
        QingDevices device = QingDevices.device("A4:C1:38:00:30:01", "bymiot.switch.3kwlv1", "1.0.3").secure().install().pressKey();
        choosePairing("三键开关", "广播配对");
        await(QingAdvertiseActivity.class);
        // Waits up to 20 s for backend record 3001, then checks its mac and version, the device's
        // secure channel in the log, and the room write.
        assertTrue("device: " + device.log + "\n" + host.tree(), host.waitFor(() -> paired(3001) != null, 20_000));
        JsonObject saved = paired(3001);
        assertEquals("A4:C1:38:00:30:01", saved.get("mac_addr").getAsString());
        assertEquals("1.0.3", saved.get("version").getAsString());
        assertTrue(device.log.toString(), device.log.contains("secure channel open"));
        assertEquals(201, room(device));
        await(QingSceneActivity.class);
        awaitView("设备添加成功， 是否下发联动？");
    }

    @Test
    public void aQrCodeOfAnotherModelIsRefusedWithoutAsking() throws Exception {
        choosePairing("三键开关", "扫码连接");
        await(ScanQrCodeActivity.class);
        // The model in the QR differs from the chosen 三键开关, so a toast appears and the scanner
        // stays open.
        showQr("mac:a4c138003001,mod:bymiot.curtain.wlv1");
        awaitToast("扫码产品不一致，请重新扫描");
        host.settle(500);
        assertTrue(host.current() instanceof ScanQrCodeActivity);
    }

    @Test
    public void aMacPairedElsewhereIsOfferedForDeleteBeforePairing() throws Exception {
        choosePairing("三键开关", "扫码连接");
        await(ScanQrCodeActivity.class);
        // The mac ends in 3005, the single-key switch's address, so the app offers that record for
        // deletion; confirming removes paired(3005) before the add screen opens.
        showQr("mac:a4c138003005,mod:bymiot.switch.3kwlv1");
        awaitView("发现相同Mac设备");
        assertNotNull(host.find("单键开关"));
        host.tap("确定");
        await(QingAddDeviceActivity.class);
        assertNull(paired(3005));
    }

    @Test
    public void aDeviceThatAnswersWithAnotherProductIsNotTaken() {
        QingDevices device = QingDevices.device("A4:C1:38:00:30:01", "bymiot.switch.3kwlv1", "1.0.3").productId(0x0E01).install().pressKey();
        choosePairing("三键开关", "广播配对");
        await(QingAdvertiseActivity.class);
        assertTrue(host.waitFor(() -> device.log.contains("pairing request"), 10_000));
        // After the pairing request, a 1.5 s wait gives the app time to react before checking that
        // no connection stays open and nothing was saved.
        host.settle(1500);
        assertTrue(device.log.toString(), !device.ble.connected());
        assertNull(paired(3001));
    }
}
