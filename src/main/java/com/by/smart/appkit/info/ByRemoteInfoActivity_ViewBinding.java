/*
 * Looks up the activity's RecyclerView by id in a view tree and stores it in the activity's field,
 * then clears that field on unbind. The binding keeps the activity until the single unbind call
 * releases it.
 */
package com.by.smart.appkit.info;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ByRemoteInfoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind call finds null and throws instead of running twice.
   */
  private ByRemoteInfoActivity target;

  @UiThread
  public ByRemoteInfoActivity_ViewBinding(ByRemoteInfoActivity target) {
    // Uses the window's decor view as the search root, so this must run after the activity has set
    // its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ByRemoteInfoActivity_ViewBinding(ByRemoteInfoActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_selected_type, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ByRemoteInfoActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerView = null;
  }
}
