/*
 * Click listener base that passes a click on to onNoDoubleClick only when more than 800 ms have
 * passed since the last accepted click.
 */
package com.by.smart.appkit.Interface;

import android.view.View;

import java.util.Calendar;

/**
 * 避免连续多次重复相应点击事件
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 800;
    /**
     * Static, so every instance shares one window: an accepted click on one view blocks clicks on
     * all others for 800 ms.
     */
    private static long lastClickTime;

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }
}
