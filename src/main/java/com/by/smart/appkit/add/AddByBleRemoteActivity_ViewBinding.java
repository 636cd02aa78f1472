/*
 * Binds the view with id rv_choose_type to AddByBleRemoteActivity.mRecyclerView as a RecyclerView,
 * searching the given root view, or the window's decor view when none is given. Lookup fails if
 * that view is missing; unbind() clears the field and the target, and a second call throws
 * IllegalStateException.
 */
package com.by.smart.appkit.add;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class AddByBleRemoteActivity_ViewBinding implements Unbinder {
  private AddByBleRemoteActivity target;

  @UiThread
  public AddByBleRemoteActivity_ViewBinding(AddByBleRemoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddByBleRemoteActivity_ViewBinding(AddByBleRemoteActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_choose_type, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddByBleRemoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
