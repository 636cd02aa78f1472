/*
 * Finds DatePickerViewHolder's title and value text views by id and stores them in its fields.
 * unbind nulls both fields once and throws on a repeat call.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DatePickerViewHolder_ViewBinding implements Unbinder {
  private DatePickerViewHolder target;

  @UiThread
  public DatePickerViewHolder_ViewBinding(DatePickerViewHolder target, View source) {
    this.target = target;

    target.tvMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_date_picker_name, "field 'tvMainTitle'", TextView.class);
    // Binding fails at construction if the inflated layout lacks a TextView with the tv_prop_value
    // id.
    target.tvCurrentValue = Utils.findRequiredViewAsType(source, R.id.tv_prop_value, "field 'tvCurrentValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DatePickerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMainTitle = null;
    target.tvCurrentValue = null;
  }
}
