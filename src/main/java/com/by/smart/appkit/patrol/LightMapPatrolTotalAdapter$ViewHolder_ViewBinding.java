/*
 * Connects a row holder of LightMapPatrolTotalAdapter to its nested list view. The constructor
 * fills rvTotal from the inflated row, and unbind clears it so the holder no longer points at that
 * view.
 */
package com.by.smart.appkit.patrol;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class LightMapPatrolTotalAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LightMapPatrolTotalAdapter.ViewHolder target;

    @UiThread
    public LightMapPatrolTotalAdapter$ViewHolder_ViewBinding(LightMapPatrolTotalAdapter.ViewHolder target, View source) {
        this.target = target;

        target.rvTotal = Utils.findRequiredViewAsType(source, R.id.rv_device_patrol_total, "field 'rvTotal'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LightMapPatrolTotalAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvTotal = null;
    }
}
