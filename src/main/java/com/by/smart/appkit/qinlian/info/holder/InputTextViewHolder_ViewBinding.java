/*
 * Looks up the title and value views of an InputTextViewHolder row by id and assigns them to the
 * holder's fields. unbind clears those fields, and it can be called only once per binding.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class InputTextViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is null after unbind.
   */
  private InputTextViewHolder target;

  @UiThread
  public InputTextViewHolder_ViewBinding(InputTextViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is absent or the view has the wrong type.
    target.tvMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvMainTitle'", TextView.class);
    target.tvCurrentValue = Utils.findRequiredViewAsType(source, R.id.tv_input_prop, "field 'tvCurrentValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputTextViewHolder target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMainTitle = null;
    target.tvCurrentValue = null;
  }
}
