/*
 * Finds the three views of ActionViewHolder by id when constructed and writes them into its
 * package-private fields. unbind clears those fields again and may run only once for each
 * instance.
 */
package com.by.smart.appkit.info.adpter.viewholders;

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
    // Because target is nulled on the first call, a second unbind throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemName = null;
    target.actionRight = null;
    target.itemValue = null;
  }
}
