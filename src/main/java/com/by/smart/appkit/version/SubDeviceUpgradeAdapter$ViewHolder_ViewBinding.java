/*
 * Wires the four child views of one upgrade-list row into a SubDeviceUpgradeAdapter.ViewHolder and
 * later clears them. The constructor looks up each view by id under the row's root view and
 * assigns it to the holder's matching field. unbind is the only way to release those references,
 * and it may run once per binding object.
 */
package com.by.smart.appkit.version;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public final class SubDeviceUpgradeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SubDeviceUpgradeAdapter.ViewHolder target;

  @UiThread
  public SubDeviceUpgradeAdapter$ViewHolder_ViewBinding(SubDeviceUpgradeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row layout or the view is not of
    // the requested class, so a layout change fails here rather than later as a null field.
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check_icon, "field 'ivCheck'", ImageView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.tvLatestVersion = Utils.findRequiredViewAsType(source, R.id.tv_latest_version, "field 'tvLatestVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SubDeviceUpgradeAdapter.ViewHolder target = this.target;
    // The target is nulled on the first call, so a second unbind reaches this throw instead of
    // quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCheck = null;
    target.tvDeviceName = null;
    target.tvCurrentVersion = null;
    target.tvLatestVersion = null;
  }
}
