/*
 * Connects ActionViewHolder's three view fields to the views in its row and later releases them.
 * ButterKnife.bind in the base holder reaches this class through the holder's runtime type, and
 * this constructor fills the fields before bind() uses them.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ActionViewHolder_ViewBinding implements Unbinder {
  private ActionViewHolder target;

  @UiThread
  public ActionViewHolder_ViewBinding(ActionViewHolder target, View source) {
    this.target = target;

    target.itemName = Utils.findRequiredViewAsType(source, R.id.tv_action_name, "field 'itemName'", TextView.class);
    target.actionRight = Utils.findRequiredViewAsType(source, R.id.iv_action_arrow, "field 'actionRight'", ImageView.class);
    target.itemValue = Utils.findRequiredViewAsType(source, R.id.tv_prop_value, "field 'itemValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionViewHolder target = this.target;
    // A second unbind throws, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemName = null;
    target.actionRight = null;
    target.itemValue = null;
  }
}
