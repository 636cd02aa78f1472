/*
 * Binds FindBleElementActivity's swipe-refresh layout and scan list by view id and clears both on
 * unbind; a repeated unbind throws IllegalStateException since the target is already null.
 */
package com.by.smart.appkit.add;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class FindBleElementActivity_ViewBinding implements Unbinder {
  private FindBleElementActivity target;

  @UiThread
  public FindBleElementActivity_ViewBinding(FindBleElementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindBleElementActivity_ViewBinding(FindBleElementActivity target, View source) {
    this.target = target;

    // The refresh layout and the list come from the same source view, so both must exist in the
    // layout the activity sets before binding.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ble_scan, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindBleElementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.recyclerView = null;
  }
}
