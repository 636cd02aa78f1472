// Stand-in for HMS ScanKit's RemoteView (not served; a camera is a device): a plain view that, while
// resumed and scanning, reads the picture of the stand-in camera (standin.Camera) with ZXing and
// hands each newly shown code to the result callback, as the library's continuous scan does.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.Collections;
import java.util.List;

import standin.Camera;

public class RemoteView extends FrameLayout {
    private static final long FRAME_MS = 200;
    private final List<BarcodeFormat> formats;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightCallback;
    private OnErrorCallback errorCallback;
    private boolean resumed;
    private boolean paused;
    private boolean light;
    private int seen;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!resumed) return;
            if (!paused && resultCallback != null && Camera.shown() != seen) {
                seen = Camera.shown();
                String text = Camera.decode(formats);
                if (text != null) resultCallback.onResult(new HmsScan[]{new HmsScan(text)});
            }
            postDelayed(this, FRAME_MS);
        }
    };

    private RemoteView(Context context, int format) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        formats = format == HmsScanBase.QRCODE_SCAN_TYPE
                ? Collections.singletonList(BarcodeFormat.QR_CODE) : Collections.emptyList();
    }

    public static class Builder {
        private Activity context;
        private int format = HmsScanBase.ALL_SCAN_TYPE;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format, int... more) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, format);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        errorCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        if (resumed) return;
        resumed = true;
        if (lightCallback != null) lightCallback.onVisibleChanged(true);
        postDelayed(frame, FRAME_MS);
    }

    public void onPause() {
        resumed = false;
        removeCallbacks(frame);
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    public boolean getLightStatus() {
        return light;
    }

    public void switchLight() {
        light = !light;
    }
}
