/*
 * Connects the seven view fields of a DevicePatrolDataAdapter.ViewHolder to children of its row
 * layout, and later clears them. The constructor looks up each view by id, casts it to the
 * expected widget class and stores it on the target. unbind then nulls the same seven fields. The
 * binding is one-shot: the first unbind drops the target reference, so a second call throws.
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

public class DevicePatrolDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicePatrolDataAdapter.ViewHolder target;

  /**
   * Each lookup throws an exception naming the field if source has no view with that id or the
   * view has another type.
   */
  @UiThread
  public DevicePatrolDataAdapter$ViewHolder_ViewBinding(DevicePatrolDataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status_icon, "field 'ivStatus'", ImageView.class);
    target.tvItemNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_no, "field 'tvItemNumber'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceStatus = Utils.findRequiredViewAsType(source, R.id.tv_device_match_status, "field 'tvDeviceStatus'", TextView.class);
    target.ivNoName = Utils.findRequiredViewAsType(source, R.id.iv_no_name, "field 'ivNoName'", ImageView.class);
    target.rlService = Utils.findRequiredViewAsType(source, R.id.rl_device_name, "field 'rlService'", RelativeLayout.class);
    target.tvGwDid = Utils.findRequiredViewAsType(source, R.id.tv_gw_did, "field 'tvGwDid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicePatrolDataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that the null check above rejects any repeated
    // call.
    this.target = null;

    target.ivStatus = null;
    target.tvItemNumber = null;
    target.tvDeviceName = null;
    target.tvDeviceStatus = null;
    target.ivNoName = null;
    target.rlService = null;
    target.tvGwDid = null;
  }
}
