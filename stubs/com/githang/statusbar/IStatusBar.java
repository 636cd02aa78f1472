// Stand-in for githang status-bar-compat's implementation interface (not served);
// StatusBarKitkatImpl implements it.
package com.githang.statusbar;

import android.view.Window;

interface IStatusBar {
    void setStatusBarColor(Window window, int statusBarColor);
}
