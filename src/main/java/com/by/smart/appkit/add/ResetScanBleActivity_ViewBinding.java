/*
 * Connects ResetScanBleActivity's five view fields to views in its layout, looking them up by id
 * in the activity's decor view or in a given root view. findRequiredViewAsType throws if a view is
 * missing or has the wrong type. unbind nulls those fields and can run only once.
 */
package com.by.smart.appkit.add;

import android.view.View;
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

public class ResetScanBleActivity_ViewBinding implements Unbinder {
    private ResetScanBleActivity target;

    @UiThread
    public ResetScanBleActivity_ViewBinding(ResetScanBleActivity target) {
        // The decor view is used as the root, so lookups search the whole window content set by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ResetScanBleActivity_ViewBinding(ResetScanBleActivity target, View source) {
        this.target = target;

        target.mRlBrandType = Utils.findRequiredViewAsType(source, R.id.rl_brand_type, "field 'mRlBrandType'", RelativeLayout.class);
        target.mTvBranType = Utils.findRequiredViewAsType(source, R.id.tv_reset_type, "field 'mTvBranType'", TextView.class);
        target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ble_scan, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ResetScanBleActivity target = this.target;
        // A second call finds target already null and throws instead of clearing twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRlBrandType = null;
        target.mTvBranType = null;
        target.mIvEmpty = null;
        target.swipeLayout = null;
        target.recyclerView = null;
    }
}
