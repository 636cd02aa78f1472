/*
 * Binds the three TextViews of a LocalLinkageDeviceAdapter.ViewHolder to views found by id in a
 * row, and clears them again on unbind.
 */
package com.by.smart.appkit.DropDown;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class LocalLinkageDeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is set to null on the first unbind, which is how a repeated unbind is
   * detected.
   */
  private LocalLinkageDeviceAdapter.ViewHolder target;

  @UiThread
  public LocalLinkageDeviceAdapter$ViewHolder_ViewBinding(LocalLinkageDeviceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // ButterKnife's required lookup throws if the id is missing from the row or the view is not a
    // TextView, so a layout change shows up when the holder is built.
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_list_number, "field 'tvNumber'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvName'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_result_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalLinkageDeviceAdapter.ViewHolder target = this.target;
    // A second unbind call throws here rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNumber = null;
    target.tvName = null;
    target.tvStatus = null;
  }
}
