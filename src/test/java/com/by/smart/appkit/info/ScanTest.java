/*
 * Drives the app's two QR scanning screens end to end: each test opens a scanning screen and
 * renders a QR image of the wanted text with qr. It passes the image path to Camera.show, then
 * polls the shown screen and the backend rows until they react.
 */
package com.by.smart.appkit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.add.TVInfoActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.Camera;

/** The HMS ScanKit and ZXing screens read a QR code held to the camera and return it. */
public class ScanTest extends InfoTest {
    /**
     * Encodes the text into a 300 by 300 ZXing bit matrix and paints set modules black and the
     * rest white into an RGB image. It writes the image as a PNG temp file that is removed when
     * the JVM exits and returns its absolute path; other test classes reuse it.
     */
    static String qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void aTvLoginCodeIsScannedAndReturnedToTheTvScreen() throws Exception {
        // The poll at the end reads this same row object again, so it passes only if the scan
        // marks this very row expired.
        JsonObject code = backend.find("add_tv_login_codes", "did", "610114");
        openRoom("8101");
        host.tap("小米盒子");
        await(TVInfoActivity.class);
        pass(1000);
        host.tap("ll_tv_login");
        host.tap("登录");
        await(HwScanKitActivity.class);
        Camera.show(qr(code.get("bar_code").getAsString()));
        assertTrue(until(() -> host.current() instanceof TVInfoActivity, 10_000));
        assertTrue(until(() -> code.has("expired") && code.get("expired").getAsBoolean(), 10_000));
    }

    @Test
    public void aCodeScannedWithZxingFromTheRoomMenuIsShownBack() throws Exception {
        openRoom("3106");
        host.menu("扫描二维码");
        await(ZXingActivity.class);
        pass(300);
        Camera.show(qr("BY-3106-TEST"));
        // A scan started from the room menu lands back on the device model list, and the decoded
        // text comes back as a toast.
        assertTrue(until(() -> host.current() instanceof com.by.smart.appkit.configModule.DeviceModelListActivity, 10_000));
        assertEquals("BY-3106-TEST", awaitToast());
    }
}
