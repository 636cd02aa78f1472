/*
 * Binds ChooseBleDeviceActivity's search box, device list and empty label by view id through
 * ButterKnife's Unbinder contract, and clears those fields on unbind. The one-argument constructor
 * searches the activity's decor view; unbind works once and throws IllegalStateException on a
 * second call.
 */
package com.by.smart.appkit.add;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ChooseBleDeviceActivity_ViewBinding implements Unbinder {
  private ChooseBleDeviceActivity target;

  @UiThread
  public ChooseBleDeviceActivity_ViewBinding(ChooseBleDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseBleDeviceActivity_ViewBinding(ChooseBleDeviceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view has another
    // type, so layout and field types must agree.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.sv_ble_device, "field 'mSearchView'", SearchView.class);
    target.mRvBle = Utils.findRequiredViewAsType(source, R.id.rv_ble_list, "field 'mRvBle'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.tv_empty_found, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseBleDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call fails at the null check
    // above.
    this.target = null;

    target.mSearchView = null;
    target.mRvBle = null;
    target.mEmptyView = null;
  }
}
