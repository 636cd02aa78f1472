/*
 * Connects CountViewHolder's title and stepper fields to the row's views and releases them on
 * unbind. The lookup throws if either id is missing or has the wrong type, so the row layout must
 * contain both.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.by.smart.appkit.view.AmountView;

public class CountViewHolder_ViewBinding implements Unbinder {
  private CountViewHolder target;

  @UiThread
  public CountViewHolder_ViewBinding(CountViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_info_count, "field 'title'", TextView.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.amount_view, "field 'amountView'", AmountView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountViewHolder target = this.target;
    // A second unbind throws because target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.amountView = null;
  }
}
