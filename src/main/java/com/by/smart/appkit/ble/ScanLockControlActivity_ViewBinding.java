/*
 * Butter Knife view binding for ScanLockControlActivity. The constructor looks up three required
 * views and writes them into the activity's fields. unbind() nulls those fields and the stored
 * target.
 */
package com.by.smart.appkit.ble;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ScanLockControlActivity_ViewBinding implements Unbinder {
    private ScanLockControlActivity target;

    @UiThread
    public ScanLockControlActivity_ViewBinding(ScanLockControlActivity target) {
        // With no source view given, views are searched in the activity's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScanLockControlActivity_ViewBinding(ScanLockControlActivity target, View source) {
        this.target = target;

        // A view that is missing or of the wrong type throws, naming the field in the message.
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ble_scan, "field 'recyclerView'", RecyclerView.class);
        target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScanLockControlActivity target = this.target;
        // The target reference is the only state, so a second unbind() call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeLayout = null;
        target.recyclerView = null;
        target.mIvEmpty = null;
    }
}
