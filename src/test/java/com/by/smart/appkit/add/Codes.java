/*
 * Encodes text with ZXing as a 300×300 QR code or a 400×120 Code 128 barcode, paints the bit
 * matrix into an RGB image and writes it as a PNG temp file whose absolute path is returned, ready
 * to hold before the camera.
 */
package com.by.smart.appkit.add;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Pictures of codes to hold before the stand-in camera (standin.Camera.show). */
public final class Codes {
    private Codes() {
    }

    public static String qr(String text) {
        return picture(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    public static String barcode(String text) {
        return picture(text, BarcodeFormat.CODE_128, 400, 120);
    }

    private static String picture(String text, BarcodeFormat format, int w, int h) {
        try {
            BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                // Set matrix bits become black pixels (0) and clear bits white ones (0xFFFFFF).
                for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            File file = File.createTempFile("code", ".png");
            file.deleteOnExit();
            ImageIO.write(image, "png", file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Encoding and file errors are rethrown unchecked, so the tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
