/*
 * Shows plain text toasts through one private show method, which keeps the current Toast in
 * sToast. Each call cancels the previous toast before making a new one. runOnMain runs the work at
 * once on the main thread or posts it there from other threads, so sToast is touched only on the
 * main thread. The public overloads differ only in the duration and position they pass on.
 */
package com.by.smart.appkit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.by.smart.appkit.BYApplication;

/**
 * The app's toasts. Each new toast replaces the one on screen; calls from any thread are shown on
 * the main thread.
 *
 * showCustomToast(text, type, duration[, position]): type 1 success, 2 failure, 3 notice;
 * duration 0 short, 1 or more long; position 0 centre, otherwise bottom.
 */
public class MyToastUtils {
    /**
     * Bound to the main looper, so runnables posted from any caller run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT, 1);
    }

    public static void showSuccessToast(String text) {
        show(text, Toast.LENGTH_SHORT, 0);
    }

    public static void showCustomToast(String text, int type, int duration) {
        showCustomToast(text, type, duration, 1);
    }

    public static void showCustomToast(String text, int type, int duration, int position) {
        // Any duration above 0 maps to LENGTH_LONG; 0 or below, negatives included, maps to
        // LENGTH_SHORT.
        show(text, duration <= 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, position);
    }

    public static void cancelToast() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    // Cleared so the next show has no toast to cancel.
                    sToast = null;
                }
            }
        });
    }

    private static void show(final String text, final int duration, final int position) {
        final Context context = BYApplication.mContext;
        // Null text or a missing application context makes the call do nothing; this check runs on
        // the calling thread, before any posting.
        if (context == null || text == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(context, text, duration);
                // Only position 0 changes the gravity; any other value keeps the toast's default
                // placement.
                if (position == 0) {
                    sToast.setGravity(Gravity.CENTER, 0, 0);
                }
                sToast.show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
