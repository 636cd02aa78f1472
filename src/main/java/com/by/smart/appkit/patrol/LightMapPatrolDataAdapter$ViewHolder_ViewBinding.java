/*
 * Looks up each view of a device row by its id and assigns it to the matching field of
 * LightMapPatrolDataAdapter.ViewHolder, then clears those fields again on unbind.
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

public class LightMapPatrolDataAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LightMapPatrolDataAdapter.ViewHolder target;

    /**
     * Runs each lookup against the inflated row; Utils.findRequiredViewAsType fails when a view
     * with that id is missing or has another type, and names the field in its message.
     */
    @UiThread
    public LightMapPatrolDataAdapter$ViewHolder_ViewBinding(LightMapPatrolDataAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status_icon, "field 'ivStatus'", ImageView.class);
        target.tvItemNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_no, "field 'tvItemNumber'", TextView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.tvServerStatus = Utils.findRequiredViewAsType(source, R.id.tv_device_match_status, "field 'tvServerStatus'", TextView.class);
        target.ivNoName = Utils.findRequiredViewAsType(source, R.id.iv_no_name, "field 'ivNoName'", ImageView.class);
        // rlService is bound to the rl_device_name container, whose background onBindViewHolder
        // recolours for each status.
        target.rlService = Utils.findRequiredViewAsType(source, R.id.rl_device_name, "field 'rlService'", RelativeLayout.class);
        target.tvGwDid = Utils.findRequiredViewAsType(source, R.id.tv_gw_did, "field 'tvGwDid'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Unbinding works only once: the target is cleared first, so a second call finds null and
        // throws.
        LightMapPatrolDataAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivStatus = null;
        target.tvItemNumber = null;
        target.tvDeviceName = null;
        target.tvServerStatus = null;
        target.ivNoName = null;
        target.rlService = null;
        target.tvGwDid = null;
    }
}
