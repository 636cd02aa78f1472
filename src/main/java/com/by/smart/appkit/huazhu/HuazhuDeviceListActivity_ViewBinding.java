/*
 * Connects HuazhuDeviceListActivity's two view fields to the views with ids swipeLayout and
 * rv_huazhu_devices, and unbind sets both fields back to null.
 */
package com.by.smart.appkit.huazhu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class HuazhuDeviceListActivity_ViewBinding implements Unbinder {
  private HuazhuDeviceListActivity target;

  @UiThread
  public HuazhuDeviceListActivity_ViewBinding(HuazhuDeviceListActivity target) {
    // With no explicit root, lookups start at the window's decor view, so this must run after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HuazhuDeviceListActivity_ViewBinding(HuazhuDeviceListActivity target, View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_huazhu_devices, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuazhuDeviceListActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.recyclerView = null;
  }
}
