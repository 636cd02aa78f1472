/*
 * Binds the swipe-refresh container and the scan-result RecyclerView of an OriginalScanBleActivity
 * to its fields, then clears them on unbind. Binding must come first, and unbind may run only
 * once.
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

public class OriginalScanBleActivity_ViewBinding implements Unbinder {
  private OriginalScanBleActivity target;

  @UiThread
  public OriginalScanBleActivity_ViewBinding(OriginalScanBleActivity target) {
    // The search root is the decor view, so the content view must be set before construction.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OriginalScanBleActivity_ViewBinding(OriginalScanBleActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws, naming the field.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ble_scan, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OriginalScanBleActivity target = this.target;
    // Once target is null, any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.recyclerView = null;
  }
}
