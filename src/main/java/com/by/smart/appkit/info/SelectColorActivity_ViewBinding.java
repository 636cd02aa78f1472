/*
 * Connects SelectColorActivity's four view fields to the views in its layout and clears them
 * again. The one-argument constructor searches the window's decor view. unbind drops the target
 * first so a repeat call throws, then nulls each field so the activity no longer holds the views.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorPickerView;

public class SelectColorActivity_ViewBinding implements Unbinder {
  private SelectColorActivity target;

  @UiThread
  public SelectColorActivity_ViewBinding(SelectColorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectColorActivity_ViewBinding(SelectColorActivity target, View source) {
    this.target = target;

    // The quoted field name is the label used in the error when the id is missing or the view has
    // another type.
    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.colorPickerView, "field 'colorPickerView'", ColorPickerView.class);
    target.tvHexCode = Utils.findRequiredViewAsType(source, R.id.textView, "field 'tvHexCode'", TextView.class);
    target.selectedColorView = Utils.findRequiredViewAsType(source, R.id.alphaTileView, "field 'selectedColorView'", AlphaTileView.class);
    target.mSettingBtn = Utils.findRequiredViewAsType(source, R.id.btn_to_set, "field 'mSettingBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectColorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorPickerView = null;
    target.tvHexCode = null;
    target.selectedColorView = null;
    target.mSettingBtn = null;
  }
}
