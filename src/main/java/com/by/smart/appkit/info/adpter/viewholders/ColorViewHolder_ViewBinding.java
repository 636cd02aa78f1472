/*
 * Finds ColorViewHolder's title text and swatch view by id and writes them into its fields. unbind
 * nulls both fields and throws if called a second time.
 */
package com.by.smart.appkit.info.adpter.viewholders;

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
    // The swatch is bound as a plain View, so only its presence is required, not a particular
    // widget type.
    target.colorView = Utils.findRequiredView(source, R.id.view_color, "field 'colorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.propValue = null;
    target.colorView = null;
  }
}
