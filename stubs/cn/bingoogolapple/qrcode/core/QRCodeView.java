// Stand-in for BGAQRCode's QRCodeView (not served; a camera is a device): while the camera is on and
// spotting, it reads the picture of the stand-in camera (standin.Camera) with ZXing and hands each
// newly shown code to the delegate, as the library does with camera frames.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import standin.Camera;

public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        /**
         * Never called in this stub; the library calls it from camera frames when the preview
         * turns dark or bright.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final long FRAME_MS = 200;
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private final List<BarcodeFormat> formats = new ArrayList<>();
    private boolean cameraOn;
    private boolean spotting;
    private boolean flashlight;
    private int seen;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!cameraOn) return;
            if (spotting && delegate != null && Camera.shown() != seen) {
                seen = Camera.shown();
                String text = Camera.decode(formats);
                if (text != null) {
                    spotting = false;
                    delegate.onScanQRCodeSuccess(text);
                }
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** CUSTOM reads the POSSIBLE_FORMATS hint; ALL reads every format. */
    @SuppressWarnings("unchecked")
    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        formats.clear();
        if (type == BarcodeType.QR_CODE) {
            formats.add(BarcodeFormat.QR_CODE);
        } else if (type == BarcodeType.CUSTOM && hints != null && hints.get(DecodeHintType.POSSIBLE_FORMATS) != null) {
            formats.addAll((Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS));
        }
    }

    /**
     * Empty in this stub; in the library these switch the scan box between its barcode and QR code
     * styles.
     */
    public void changeToScanBarcodeStyle() {
    }

    public void changeToScanQRCodeStyle() {
    }

    public void startCamera() {
        if (cameraOn) return;
        cameraOn = true;
        postDelayed(frame, FRAME_MS);
    }

    public void stopCamera() {
        cameraOn = false;
        spotting = false;
        removeCallbacks(frame);
    }

    public void startSpot() {
        startCamera();
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    /**
     * Only records the flag, which nothing reads; the library turns the camera's flash on here.
     */
    public void openFlashlight() {
        flashlight = true;
    }

    public void closeFlashlight() {
        flashlight = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
