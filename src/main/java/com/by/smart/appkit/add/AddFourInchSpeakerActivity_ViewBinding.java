/*
 * Binds seven views of AddFourInchSpeakerActivity by resource id: five step TextViews, a retry
 * Button and a RoundProgressBar. They are assigned straight into the activity's fields, and unbind
 * nulls them all. The one-argument constructor binds against the window's decor view, so it must
 * run after the activity's content view is set. The two-argument form accepts any root view. A
 * binding can be unbound only once.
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

public class AddFourInchSpeakerActivity_ViewBinding implements Unbinder {
  private AddFourInchSpeakerActivity target;

  @UiThread
  public AddFourInchSpeakerActivity_ViewBinding(AddFourInchSpeakerActivity target) {
    // The decor view holds the whole window hierarchy, so ids from the content layout resolve
    // there.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFourInchSpeakerActivity_ViewBinding(AddFourInchSpeakerActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, so a
    // layout mismatch shows up at bind time rather than later as a null field.
    target.mStepOne = Utils.findRequiredViewAsType(source, R.id.tv_step_1, "field 'mStepOne'", TextView.class);
    target.mStepTwo = Utils.findRequiredViewAsType(source, R.id.tv_step_2, "field 'mStepTwo'", TextView.class);
    target.mStepThree = Utils.findRequiredViewAsType(source, R.id.tv_step_3, "field 'mStepThree'", TextView.class);
    target.mStepFour = Utils.findRequiredViewAsType(source, R.id.tv_step_4, "field 'mStepFour'", TextView.class);
    target.mStepFive = Utils.findRequiredViewAsType(source, R.id.tv_step_5, "field 'mStepFive'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFourInchSpeakerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepOne = null;
    target.mStepTwo = null;
    target.mStepThree = null;
    target.mStepFour = null;
    target.mStepFive = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
