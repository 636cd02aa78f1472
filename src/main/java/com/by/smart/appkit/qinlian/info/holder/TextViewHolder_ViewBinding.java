/*
 * Connects a TextViewHolder to its item view by finding the required value TextView under source.
 * unbind releases that field and the holder reference.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

/**
 * Binds propValue to tv_text_view_prop_value. The view is required, so its absence fails at bind time.
 */
public class TextViewHolder_ViewBinding implements Unbinder {
  private TextViewHolder target;

  @UiThread
  public TextViewHolder_ViewBinding(TextViewHolder target, View source) {
    this.target = target;

    target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_text_view_prop_value, "field 'propValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind hits the null check and throws instead of running twice.
    this.target = null;

    target.propValue = null;
  }
}
