/*
 * Binds FourInchConfigWifiActivity's two text views and Retry button to views found by ID under a
 * root view, the window's decor view when built from the activity. findRequiredViewAsType throws
 * if an ID is missing or has the wrong type. unbind nulls those fields, and a second call throws
 * because target is already cleared.
 */
package com.by.smart.appkit.ble;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class FourInchConfigWifiActivity_ViewBinding
        implements Unbinder {
    private FourInchConfigWifiActivity target;

    @UiThread
    public FourInchConfigWifiActivity_ViewBinding(FourInchConfigWifiActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public FourInchConfigWifiActivity_ViewBinding(FourInchConfigWifiActivity target, View view) {
        this.target = target;
        target.mTvConnect = Utils.findRequiredViewAsType(view, R.id.tv_connect_device, "field 'mTvConnect'", TextView.class);
        target.mTvConfig = Utils.findRequiredViewAsType(view, R.id.tv_config_wifi, "field 'mTvConfig'", TextView.class);
        target.mBtnRetry = Utils.findRequiredViewAsType(view, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FourInchConfigWifiActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTvConnect = null;
        target.mTvConfig = null;
        target.mBtnRetry = null;
    }
}
