/*
 * Fills a DeviceUpgradeViewHolder's four row view fields from its item view by id and clears them
 * in unbind. A missing id or a view of the wrong type makes the constructor throw, and unbind can
 * run only once.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DevicesUpgradeSceneAdapter$DeviceUpgradeViewHolder_ViewBinding implements Unbinder {
    private DevicesUpgradeSceneAdapter.DeviceUpgradeViewHolder target;

    @UiThread
    public DevicesUpgradeSceneAdapter$DeviceUpgradeViewHolder_ViewBinding(DevicesUpgradeSceneAdapter.DeviceUpgradeViewHolder target, View source) {
        this.target = target;

        target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check_icon, "field 'ivCheck'", ImageView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.tvSceneProgress = Utils.findRequiredViewAsType(source, R.id.tv_scene_progress, "field 'tvSceneProgress'", TextView.class);
        target.ivSceneStatus = Utils.findRequiredViewAsType(source, R.id.iv_scene_status, "field 'ivSceneStatus'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DevicesUpgradeSceneAdapter.DeviceUpgradeViewHolder target = this.target;
        // After the first unbind, target is null, so a second call throws rather than clearing the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCheck = null;
        target.tvDeviceName = null;
        target.tvSceneProgress = null;
        target.ivSceneStatus = null;
    }
}
