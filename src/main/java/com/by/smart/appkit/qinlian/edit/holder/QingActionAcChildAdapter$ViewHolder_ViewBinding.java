/*
 * Binds the two text views of the adapter's ViewHolder from the inflated row view by resource id
 * and releases them on unbind. The constructor must run before unbind, and unbind may run only
 * once.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingActionAcChildAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingActionAcChildAdapter.ViewHolder target;

  @UiThread
  public QingActionAcChildAdapter$ViewHolder_ViewBinding(QingActionAcChildAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvPropName = Utils.findRequiredViewAsType(source, R.id.tv_qing_prop_name, "field 'tvPropName'", TextView.class);
    target.tvPropValue = Utils.findRequiredViewAsType(source, R.id.tv_qing_prop_value, "field 'tvPropValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingActionAcChildAdapter.ViewHolder target = this.target;
    // A second unbind throws here, because the first call set target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPropName = null;
    target.tvPropValue = null;
  }
}
