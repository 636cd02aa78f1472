/*
 * Switches an activity's status bar to white with dark icons on API 23 and later, and reports
 * whether it did.
 */
package com.by.smart.appkit.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar looks.
 */
public class StatusBarUtil {

    /**
     * A white status bar with dark icons (API 23 and up). Returns 1 when applied, 0 otherwise.
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        Window window = activity.getWindow();
        // The translucent flag is cleared and the system-bar-background flag added, because
        // setStatusBarColor takes effect only with that combination.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        // OR-ing keeps the view's other system UI flags; the light flag turns the icons dark so
        // they show on white.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return 1;
    }
}
