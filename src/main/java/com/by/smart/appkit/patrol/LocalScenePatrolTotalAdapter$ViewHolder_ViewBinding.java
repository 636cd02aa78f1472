/*
 * Wires a LocalScenePatrolTotalAdapter.ViewHolder to its row layout: the constructor finds the
 * nested RecyclerView by id and stores it in the holder's rvTotal, and unbind sets that field back
 * to null.
 */
package com.by.smart.appkit.patrol;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class LocalScenePatrolTotalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalScenePatrolTotalAdapter.ViewHolder target;

  @UiThread
  public LocalScenePatrolTotalAdapter$ViewHolder_ViewBinding(LocalScenePatrolTotalAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.rvTotal = Utils.findRequiredViewAsType(source, R.id.rv_device_patrol_total, "field 'rvTotal'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalScenePatrolTotalAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTotal = null;
  }
}
