/*
 * Connects an adapter row holder to its inflated item view, filling the two fields that
 * onBindViewHolder uses, and releases them again in unbind.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

/**
 * Binds the property name and its dot to the holder fields. A missing or wrongly typed view
 * throws at once.
 */
public class QingChooseDeviceScenePropAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingChooseDeviceScenePropAdapter.ViewHolder target;

  @UiThread
  public QingChooseDeviceScenePropAdapter$ViewHolder_ViewBinding(
      QingChooseDeviceScenePropAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name appears in the exception message and names which holder field lacked
    // its view.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_choose_prop_name, "field 'tvName'", TextView.class);
    target.ivTypeDot = Utils.findRequiredViewAsType(source, R.id.iv_choose_prop_dot, "field 'ivTypeDot'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingChooseDeviceScenePropAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first makes a repeated unbind hit the IllegalStateException above.
    this.target = null;

    target.tvName = null;
    target.ivTypeDot = null;
  }
}
