/*
 * Binds CurrentConfirmActivity's code field, confirm button and back row by view id through
 * ButterKnife's Unbinder contract, and clears those fields on unbind. A second unbind throws
 * IllegalStateException.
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

public class CurrentConfirmActivity_ViewBinding implements Unbinder {
  private CurrentConfirmActivity target;

  @UiThread
  public CurrentConfirmActivity_ViewBinding(CurrentConfirmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CurrentConfirmActivity_ViewBinding(CurrentConfirmActivity target, View source) {
    this.target = target;

    // Each required lookup fails at bind time if the id is absent or the view type differs, rather
    // than leaving a null field.
    target.mEtCurrent = Utils.findRequiredViewAsType(source, R.id.et_current_no, "field 'mEtCurrent'", EditText.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    target.mLlBack = Utils.findRequiredViewAsType(source, R.id.ll_go_back, "field 'mLlBack'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentConfirmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before the fields makes this method usable exactly once.
    this.target = null;

    target.mEtCurrent = null;
    target.mBtnConfirm = null;
    target.mLlBack = null;
  }
}
