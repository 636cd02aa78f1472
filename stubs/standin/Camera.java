// Stand-in for a phone's camera, for the scanning stand-ins (HMS ScanKit's RemoteView, BGAQRCode's
// ZBarView / ZXingView): the "picture in front of the lens" is an image file, set by the launcher's
// `camera FILE` action, by -Dcamera.picture, or by a test. It is decoded for real with ZXing.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Camera {
    private static volatile String picture = System.getProperty("camera.picture");
    /** Counts the pictures shown, so that a scanner reads each one once. */
    private static volatile int shown = picture == null ? 0 : 1;

    private Camera() {
    }

    /** Holds a picture (an image file) in front of the camera. */
    public static void show(String file) {
        picture = file;
        shown++;
    }

    public static int shown() {
        return shown;
    }

    /** The text of the code in the current picture, of the given formats (all when empty), or null. */
    public static String decode(Collection<BarcodeFormat> formats) {
        String file = picture;
        if (file == null) return null;
        try {
            BufferedImage image = ImageIO.read(new File(file));
            if (image == null) return null;
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            if (formats != null && !formats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (IOException e) {
            System.out.println("[camera] cannot read " + file + ": " + e);
            return null;
        }
    }
}
