/*
 * Looks up InvalidViewHolder's single TextView in the row by id and assigns it to the holder's
 * field, and unbind sets that field back to null. A missing or wrongly typed view makes the
 * constructor throw, and unbinding twice throws IllegalStateException.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class InvalidViewHolder_ViewBinding implements Unbinder {
  private InvalidViewHolder target;

  @UiThread
  public InvalidViewHolder_ViewBinding(InvalidViewHolder target, View source) {
    this.target = target;

    target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_invalid_prop, "field 'propValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvalidViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.propValue = null;
  }
}
