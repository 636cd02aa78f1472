// Stand-in for githang status-bar-compat's implementation interface (not served); c_2 implements it.
package com.githang.statusbar;

import android.view.Window;

interface a_2 {
    void a(Window window, int statusBarColor);
}
