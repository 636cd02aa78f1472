/*
 * A text view used as a code-request button with a 60 s countdown. performOnClick checks the
 * state, calls the send listener and starts the countdown. mCounting stops a second start,
 * mEndTime holds the end time on the elapsedRealtime clock, and mTimer is the running
 * CountDownTimer. finishTime resets the button and calls the finish listener; it is reached when
 * the timer ends, from stopTime, or on reattaching after the time ran out. Detaching cancels only
 * the timer and keeps mCounting, so onAttachedToWindow can resume with the remaining time.
 */
package com.by.smart.appkit.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.by.smart.appkit.utils.MyToastUtils;

/**
 * "Get SMS code" text button: a tap with a valid phone number asks the listener to send the code
 * and counts 60 s down, during which further taps do nothing.
 */
public class CheckCodeCountDown extends AppCompatTextView {
    private static final long TOTAL_MILLIS = 60 * 1000L;

    public interface OnSendCheckCodeListener {
        void sendCheckCode();
    }

    public interface OnFinishListener {
        void OnFinish();
    }

    private OnSendCheckCodeListener mSendListener;
    private OnFinishListener mFinishListener;
    private CountDownTimer mTimer;
    /**
     * True from startTime until finishTime; it survives detaching, while mTimer does not.
     */
    private boolean mCounting = false;
    /**
     * Based on elapsedRealtime, which keeps counting in deep sleep, so the remaining time worked
     * out after reattaching stays correct.
     */
    private long mEndTime;

    public CheckCodeCountDown(Context context) {
        super(context);
    }

    public CheckCodeCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckCodeCountDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSendCheckCodeListener(OnSendCheckCodeListener listener) {
        this.mSendListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.mFinishListener = listener;
    }

    /** Sends a code and starts the countdown, unless one is running or the number is not valid. */
    public void performOnClick(boolean isPhoneNumber) {
        if (mCounting) {
            return;
        }
        // An invalid number shows a toast, and nothing is sent or counted.
        if (!isPhoneNumber) {
            MyToastUtils.showToast("请输入正确的手机号！");
            return;
        }
        if (mSendListener != null) {
            mSendListener.sendCheckCode();
        }
        // The countdown starts even when no send listener is set.
        startTime();
    }

    private void startTime() {
        mCounting = true;
        // Disabling the view stops its own click handling while the countdown runs.
        setEnabled(false);
        setText((TOTAL_MILLIS / 1000) + "s");
        mEndTime = SystemClock.elapsedRealtime() + TOTAL_MILLIS;
        runTimer(TOTAL_MILLIS);
    }

    private void runTimer(long millis) {
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59001 ms left shows "60s" and 1 ms shows "1s", so "0s" never appears
                // before onFinish.
                setText(((millisUntilFinished + 999) / 1000) + "s");
            }

            @Override
            public void onFinish() {
                finishTime();
            }
        };
        mTimer.start();
    }

    /** Stops a running countdown at once, as if it had run out. */
    public void stopTime() {
        // Cancelling alone does not call onFinish, so finishTime is called below to reset the
        // view.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The mCounting check keeps the finish listener from being called when no countdown was
        // running.
        if (mCounting) {
            finishTime();
        }
    }

    private void finishTime() {
        mTimer = null;
        mCounting = false;
        setEnabled(true);
        setText("获取验证码");
        if (mFinishListener != null) {
            mFinishListener.OnFinish();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a countdown cut off by detaching is resumed; attaching with no countdown running
        // does nothing.
        if (mCounting && mTimer == null) {
            long left = mEndTime - SystemClock.elapsedRealtime();
            // Example: detached with 40 s left and reattached 15 s later, left is 25000 ms and a
            // new 25 s timer runs. If 40 s or more have passed, the countdown ends at once.
            if (left > 0) {
                runTimer(left);
            } else {
                finishTime();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is cancelled so it stops updating a view that is off screen; mCounting and
        // mEndTime stay so the countdown can resume.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }
}
