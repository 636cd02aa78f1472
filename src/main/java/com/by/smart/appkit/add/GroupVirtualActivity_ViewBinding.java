/*
 * Binds GroupVirtualActivity's four step labels, retry button and round progress bar by view id
 * and clears them all on unbind. The one-argument constructor searches the activity's decor view,
 * so the content view must be set first; unbind works once, then throws IllegalStateException.
 */
package com.by.smart.appkit.add;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.by.smart.appkit.view.RoundProgressBar;

public class GroupVirtualActivity_ViewBinding implements Unbinder {
  private GroupVirtualActivity target;

  @UiThread
  public GroupVirtualActivity_ViewBinding(GroupVirtualActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupVirtualActivity_ViewBinding(GroupVirtualActivity target, View source) {
    this.target = target;

    // Labels are bound in step order, tv_step_1 to tv_step_4, into the matching One to Four
    // fields.
    target.mTvStepOne = Utils.findRequiredViewAsType(source, R.id.tv_step_1, "field 'mTvStepOne'", TextView.class);
    target.mTvStepTwo = Utils.findRequiredViewAsType(source, R.id.tv_step_2, "field 'mTvStepTwo'", TextView.class);
    target.mTvStepThree = Utils.findRequiredViewAsType(source, R.id.tv_step_3, "field 'mTvStepThree'", TextView.class);
    target.mTvStepFour = Utils.findRequiredViewAsType(source, R.id.tv_step_4, "field 'mTvStepFour'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    // rpbConfig must be a RoundProgressBar in the layout, or the lookup fails at bind time.
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupVirtualActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any second unbind stop at the null check.
    this.target = null;

    target.mTvStepOne = null;
    target.mTvStepTwo = null;
    target.mTvStepThree = null;
    target.mTvStepFour = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
