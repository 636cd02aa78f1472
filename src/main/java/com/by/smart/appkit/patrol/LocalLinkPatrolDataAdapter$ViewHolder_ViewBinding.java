/*
 * Connects LocalLinkPatrolDataAdapter.ViewHolder to the views of one data row. The constructor
 * looks up eleven views by id and assigns them to the holder's fields, and unbind sets the same
 * eleven fields back to null. The source view must be the inflated data-row layout, because every
 * lookup is required and fails if its id is absent.
 */
package com.by.smart.appkit.patrol;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class LocalLinkPatrolDataAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LocalLinkPatrolDataAdapter.ViewHolder target;

    @UiThread
    public LocalLinkPatrolDataAdapter$ViewHolder_ViewBinding(LocalLinkPatrolDataAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is not of the given
        // class; the quoted field name is used in that error message.
        target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status_icon, "field 'ivStatus'", ImageView.class);
        target.tvItemNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_no, "field 'tvItemNumber'", TextView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.tvDeviceStatus = Utils.findRequiredViewAsType(source, R.id.tv_device_match_status, "field 'tvDeviceStatus'", TextView.class);
        target.ivNoName = Utils.findRequiredViewAsType(source, R.id.iv_no_name, "field 'ivNoName'", ImageView.class);
        target.rlService = Utils.findRequiredViewAsType(source, R.id.rl_device_name, "field 'rlService'", RelativeLayout.class);
        target.tvGwDid = Utils.findRequiredViewAsType(source, R.id.tv_gw_did, "field 'tvGwDid'", TextView.class);
        target.tvSpeedGwStatus = Utils.findRequiredViewAsType(source, R.id.tv_speed_gw_status, "field 'tvSpeedGwStatus'", TextView.class);
        target.ivSpeed = Utils.findRequiredViewAsType(source, R.id.iv_speed_Type, "field 'ivSpeed'", ImageView.class);
        target.tvSceneNo = Utils.findRequiredViewAsType(source, R.id.tv_scene_no, "field 'tvSceneNo'", TextView.class);
        target.tvGwSceneNo = Utils.findRequiredViewAsType(source, R.id.tv_gw_scene_no, "field 'tvGwSceneNo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalLinkPatrolDataAdapter.ViewHolder target = this.target;
        // The target is cleared before the fields, so calling unbind a second time throws instead
        // of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field bound in the constructor is nulled here so the holder stops referencing the
        // row's views; a field added to one list needs a matching line in the other.
        target.ivStatus = null;
        target.tvItemNumber = null;
        target.tvDeviceName = null;
        target.tvDeviceStatus = null;
        target.ivNoName = null;
        target.rlService = null;
        target.tvGwDid = null;
        target.tvSpeedGwStatus = null;
        target.ivSpeed = null;
        target.tvSceneNo = null;
        target.tvGwSceneNo = null;
    }
}
