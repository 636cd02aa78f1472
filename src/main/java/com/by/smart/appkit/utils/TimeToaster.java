/*
 * Keeps a grey-backed long toast on screen for about a requested time by showing it again once a
 * second from a CountDownTimer.
 */
package com.by.smart.appkit.utils;

import android.os.CountDownTimer;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.R;

public class TimeToaster {
    private static final int SHORT_TOAST_DURATION = 2000;

    private TimeToaster() {
    }

    public static void makeLongToast(String message, long totalDuration) {
        ToastUtils toast = ToastUtils.make()
                .setBgColor(ContextCompat.getColor(BYApplication.mContext, R.color.black_alpha_55))
                .setTextColor(ContextCompat.getColor(BYApplication.mContext, R.color.white))
                .setDurationIsLong(true);
        // The last 2000 ms are left to the final show, with a floor of 1000 ms: 5000 gives a 3000
        // ms timer, and anything up to 3000 gives 1000.
        long displayTime = Math.max(totalDuration - SHORT_TOAST_DURATION, 1000); // 剩余的显示时间
        // onTick fires when the timer starts and then about every second, and onFinish shows the
        // toast once more; the timer needs a thread with a Looper.
        CountDownTimer timer = new CountDownTimer(displayTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                ByLog.d("TimeToaster", "onTick");
                // 每秒显示一次 Toast
                toast.show(message);
            }

            @Override
            public void onFinish() {
                ByLog.d("TimeToaster", "onFinish");
                // 显示最后一次 Toast
                toast.show(message);
            }
        };
        timer.start();
    }
}
