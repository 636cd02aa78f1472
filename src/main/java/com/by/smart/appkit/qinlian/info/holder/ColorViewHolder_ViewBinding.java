/*
 * Connects ColorViewHolder's title and colour swatch to its row's views and releases them on
 * unbind. The swatch is looked up as a plain View, so any view type with that id fits.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ColorViewHolder_ViewBinding implements Unbinder {
  private ColorViewHolder target;

  @UiThread
  public ColorViewHolder_ViewBinding(ColorViewHolder target, View source) {
    this.target = target;

    target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_prop_title, "field 'propValue'", TextView.class);
    target.colorView = Utils.findRequiredView(source, R.id.view_color, "field 'colorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorViewHolder target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.propValue = null;
    target.colorView = null;
  }
}
