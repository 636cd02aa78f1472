/*
 * Attaches a ZkpStatusAdapter.ViewHolder to its row layout by finding the status and area-name
 * text views by id and storing them in the holder. unbind sets both fields back to null and
 * refuses to run twice.
 */
package com.by.smart.appkit.patrol;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ZkpStatusAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ZkpStatusAdapter.ViewHolder target;

  @UiThread
  public ZkpStatusAdapter$ViewHolder_ViewBinding(ZkpStatusAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if either id is missing or the view found is not a TextView.
    target.tvZkpStatus = Utils.findRequiredViewAsType(source, R.id.tv_zkp_xj_status, "field 'tvZkpStatus'", TextView.class);
    target.tvRoomName = Utils.findRequiredViewAsType(source, R.id.tv_area_name, "field 'tvRoomName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZkpStatusAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvZkpStatus = null;
    target.tvRoomName = null;
  }
}
