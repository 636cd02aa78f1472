/*
 * Butter Knife binding for InputTextViewHolder: the constructor looks up the title and value
 * TextViews in the item view by id and assigns them to the holder, failing if either is absent or
 * of another type. unbind() nulls those fields and throws if called again.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class InputTextViewHolder_ViewBinding implements Unbinder {
  private InputTextViewHolder target;

  @UiThread
  public InputTextViewHolder_ViewBinding(InputTextViewHolder target, View source) {
    this.target = target;

    target.tvMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvMainTitle'", TextView.class);
    target.tvCurrentValue = Utils.findRequiredViewAsType(source, R.id.tv_input_prop, "field 'tvCurrentValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputTextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMainTitle = null;
    target.tvCurrentValue = null;
  }
}
