/*
 * Binds the nested RecyclerView field of the adapter's row holder and clears it the same
 * single-use way: unbind nulls the field and the stored target, and a repeated unbind throws.
 */
package com.by.smart.appkit.patrol;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DevicePatrolTotalAdapter$ViewHolder_ViewBinding implements Unbinder {
    private DevicePatrolTotalAdapter.ViewHolder target;

    @UiThread
    public DevicePatrolTotalAdapter$ViewHolder_ViewBinding(DevicePatrolTotalAdapter.ViewHolder target, View source) {
        this.target = target;

        // Fails if the row layout lacks this id or the view there is not a RecyclerView.
        target.rvDevicePatrolTotal = Utils.findRequiredViewAsType(source, R.id.rv_device_patrol_total, "field 'rvDevicePatrolTotal'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DevicePatrolTotalAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvDevicePatrolTotal = null;
    }
}
