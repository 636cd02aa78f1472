/*
 * Finds the activity's RecyclerView by its resource id and stores it in the activity's field;
 * unbind later clears that field and the binding's own reference to the activity.
 */
package com.by.smart.appkit.add;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class AddByRemoteActivity_ViewBinding implements Unbinder {
  private AddByRemoteActivity target;

  @UiThread
  public AddByRemoteActivity_ViewBinding(AddByRemoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddByRemoteActivity_ViewBinding(AddByRemoteActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_choose_type, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddByRemoteActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
