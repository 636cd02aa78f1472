/*
 * Binds seven MiotScanBleActivity fields to views found by ID under a root view: the instruction
 * panel, reset image, step text, next button, empty image, swipe-refresh layout and recycler view.
 * The one-argument constructor uses the activity window's decor view as that root. Each lookup
 * uses findRequiredViewAsType, which throws if the ID is absent or the view is not of the declared
 * type.
 */
package com.by.smart.appkit.ble;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class MiotScanBleActivity_ViewBinding
        implements Unbinder {
    private MiotScanBleActivity target;

    @UiThread
    public MiotScanBleActivity_ViewBinding(MiotScanBleActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public MiotScanBleActivity_ViewBinding(MiotScanBleActivity target, View view) {
        this.target = target;
        target.rlInstruction = Utils.findRequiredViewAsType(view, R.id.rl_mi_ble_info, "field 'rlInstruction'", RelativeLayout.class);
        target.ivDeviceReset = Utils.findRequiredViewAsType(view, R.id.iv_mi_info, "field 'ivDeviceReset'", ImageView.class);
        target.tvMiInfo = Utils.findRequiredViewAsType(view, R.id.tv_mi_step_info, "field 'tvMiInfo'", TextView.class);
        target.btnNext = Utils.findRequiredViewAsType(view, R.id.btn_ble_next, "field 'btnNext'", Button.class);
        target.mIvEmpty = Utils.findRequiredViewAsType(view, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(view, R.id.srl_scan_ble, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.rv_miot_ble, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target first makes a second unbind throw. The fields are then nulled so that
        // the activity no longer holds the views.
        MiotScanBleActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.rlInstruction = null;
        target.ivDeviceReset = null;
        target.tvMiInfo = null;
        target.btnNext = null;
        target.mIvEmpty = null;
        target.refreshLayout = null;
        target.recyclerView = null;
    }
}
