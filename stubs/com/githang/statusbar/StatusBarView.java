// Stand-in for githang status-bar-compat's StatusBarView (not served): a plain view as tall as the
// status bar, which StatusBarKitkatImpl adds on top of the window and colours.
package com.githang.statusbar;

import android.content.Context;
import android.view.View;

class StatusBarView extends View {
    StatusBarView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
