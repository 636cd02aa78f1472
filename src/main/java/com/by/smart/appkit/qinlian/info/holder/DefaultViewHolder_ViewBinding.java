/*
 * Connects DefaultViewHolder's title and value text fields to the row's views, found by id when
 * the base holder calls ButterKnife.bind. unbind nulls them.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DefaultViewHolder_ViewBinding implements Unbinder {
  private DefaultViewHolder target;

  @UiThread
  public DefaultViewHolder_ViewBinding(DefaultViewHolder target, View source) {
    this.target = target;

    target.propTitle = Utils.findRequiredViewAsType(source, R.id.default_item_title, "field 'propTitle'", TextView.class);
    target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_default_value, "field 'propValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultViewHolder target = this.target;
    // Unbinding twice throws: the first call clears target before nulling the fields, so the
    // binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.propTitle = null;
    target.propValue = null;
  }
}
