/*
 * Connects a HeaderViewHolder to its header view. The constructor finds the gateway-name TextView
 * under source and stores it on the holder, and unbind releases it.
 */
package com.by.smart.appkit.patrol;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

/**
 * Binds the header's gateway name to tv_gw_name. Unbind clears it and throws on a second call.
 */
public class HeaderViewHolder_ViewBinding implements Unbinder {
  private HeaderViewHolder target;

  @UiThread
  public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
    this.target = target;

    target.tvGwName = Utils.findRequiredViewAsType(source, R.id.tv_gw_name, "field 'tvGwName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the field, so any later unbind sees the bindings as gone.
    this.target = null;

    target.tvGwName = null;
  }
}
