/*
 * Links the three view fields of ScanCodeConfirmActivity to their layout views by id, and clears
 * them again later. The one-argument constructor searches from the window's decor view. unbind
 * nulls the fields and the stored target, so a second unbind throws IllegalStateException.
 */
package com.by.smart.appkit.add;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ScanCodeConfirmActivity_ViewBinding implements Unbinder {
  private ScanCodeConfirmActivity target;

  @UiThread
  public ScanCodeConfirmActivity_ViewBinding(ScanCodeConfirmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanCodeConfirmActivity_ViewBinding(ScanCodeConfirmActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the layout or the view is of
    // another type.
    target.mEtCurrent = Utils.findRequiredViewAsType(source, R.id.et_current_no, "field 'mEtCurrent'", EditText.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    target.mLlBack = Utils.findRequiredViewAsType(source, R.id.ll_go_back, "field 'mLlBack'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanCodeConfirmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtCurrent = null;
    target.mBtnConfirm = null;
    target.mLlBack = null;
  }
}
