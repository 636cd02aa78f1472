// Stand-in for githang status-bar-compat's StatusBarCompat (the library is not served on the registries
// here). Only the members the app and the library's own StatusBarKitkatImpl (in src/main/java) call:
// it colours the status bar through StatusBarKitkatImpl, the library's KitKat implementation that
// the first commit holds.
package com.githang.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class StatusBarCompat {
    private static final IStatusBar IMPL = new StatusBarKitkatImpl();

    public static void setStatusBarColor(Activity activity, int statusColor, boolean lightStatusBar) {
        IMPL.setStatusBarColor(activity.getWindow(), statusColor);
    }

    /** Lets the first child of the content view keep room for the status bar (or not). */
    static void internalSetFitsSystemWindows(Window window, boolean fitSystemWindows) {
        ViewGroup content = window.findViewById(android.R.id.content);
        View child = content == null ? null : content.getChildAt(0);
        if (child != null) {
            child.setFitsSystemWindows(fitSystemWindows);
        }
    }
}
