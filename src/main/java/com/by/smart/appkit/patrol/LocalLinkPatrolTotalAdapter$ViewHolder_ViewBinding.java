/*
 * Connects the rvTotal field of a LocalLinkPatrolTotalAdapter.ViewHolder to the view with id
 * rv_device_patrol_total in its item layout, and clears that field again on unbind.
 */
package com.by.smart.appkit.patrol;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class LocalLinkPatrolTotalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalLinkPatrolTotalAdapter.ViewHolder target;

  @UiThread
  public LocalLinkPatrolTotalAdapter$ViewHolder_ViewBinding(LocalLinkPatrolTotalAdapter.ViewHolder target, View source) {
    this.target = target;

    // Fails with an exception if the layout lacks this id or the view is not a RecyclerView, so
    // the holder's constructor can use rvTotal straight away.
    target.rvTotal = Utils.findRequiredViewAsType(source, R.id.rv_device_patrol_total, "field 'rvTotal'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalLinkPatrolTotalAdapter.ViewHolder target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTotal = null;
  }
}
