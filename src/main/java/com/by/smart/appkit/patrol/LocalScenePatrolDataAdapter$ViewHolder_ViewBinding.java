/*
 * Connects the eleven view fields of a LocalScenePatrolDataAdapter.ViewHolder to their ids in the
 * row's item view. unbind later sets all of them back to null. The constructor must run on the UI
 * thread with the inflated row as source, and each binding object can be unbound only once.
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

public class LocalScenePatrolDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalScenePatrolDataAdapter.ViewHolder target;

  @UiThread
  public LocalScenePatrolDataAdapter$ViewHolder_ViewBinding(LocalScenePatrolDataAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception if its id is missing or the view has another type, so a
    // holder never comes out partly bound.
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status_icon, "field 'ivStatus'", ImageView.class);
    target.tvItemNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_no, "field 'tvItemNumber'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceStatus = Utils.findRequiredViewAsType(source, R.id.tv_device_match_status, "field 'tvDeviceStatus'", TextView.class);
    target.ivNoName = Utils.findRequiredViewAsType(source, R.id.iv_no_name, "field 'ivNoName'", ImageView.class);
    // The field name and the id differ here (rlService is bound to rl_device_name), so search by
    // id when changing the layout.
    target.rlService = Utils.findRequiredViewAsType(source, R.id.rl_device_name, "field 'rlService'", RelativeLayout.class);
    target.tvGwDid = Utils.findRequiredViewAsType(source, R.id.tv_gw_did, "field 'tvGwDid'", TextView.class);
    target.tvSpeedGwStatus = Utils.findRequiredViewAsType(source, R.id.tv_speed_gw_status, "field 'tvSpeedGwStatus'", TextView.class);
    // The id spells Type with a capital T, and it must match the layout exactly.
    target.ivSpeed = Utils.findRequiredViewAsType(source, R.id.iv_speed_Type, "field 'ivSpeed'", ImageView.class);
    target.tvSceneNo = Utils.findRequiredViewAsType(source, R.id.tv_scene_no, "field 'tvSceneNo'", TextView.class);
    target.tvGwSceneNo = Utils.findRequiredViewAsType(source, R.id.tv_gw_scene_no, "field 'tvGwSceneNo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalScenePatrolDataAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each view reference lets the row's views be released while the holder object stays
    // alive.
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
