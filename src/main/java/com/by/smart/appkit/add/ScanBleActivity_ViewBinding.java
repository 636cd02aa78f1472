/*
 * Binds ScanBleActivity's swipe layout and list fields from their layout ids and clears them on
 * unbind; the one-argument constructor uses the window's decor view as root. unbind works only
 * once, and a second call throws IllegalStateException.
 */
package com.by.smart.appkit.add;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ScanBleActivity_ViewBinding implements Unbinder {
    private ScanBleActivity target;

    @UiThread
    public ScanBleActivity_ViewBinding(ScanBleActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScanBleActivity_ViewBinding(ScanBleActivity target, View source) {
        this.target = target;
        // The lookup fails when the id is missing or has another view type, and the quoted field
        // name appears in that error.
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ble_scan, "field 'recyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ScanBleActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swipeLayout = null;
        target.recyclerView = null;
    }
}
