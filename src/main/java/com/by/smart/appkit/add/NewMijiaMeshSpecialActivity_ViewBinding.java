/*
 * Binds six views of the mesh activity's layout into its fields and clears them again in unbind,
 * so the activity's view fields are valid only between construction and unbind.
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

public class NewMijiaMeshSpecialActivity_ViewBinding implements Unbinder {
  private NewMijiaMeshSpecialActivity target;

  @UiThread
  public NewMijiaMeshSpecialActivity_ViewBinding(NewMijiaMeshSpecialActivity target) {
    // Uses the window's decor view as the root, so every id is searched in the whole content the
    // activity has set; the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMijiaMeshSpecialActivity_ViewBinding(NewMijiaMeshSpecialActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mResetInstruction = Utils.findRequiredViewAsType(source, R.id.tv_reset_instruction, "field 'mResetInstruction'", TextView.class);
    target.mMiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miot_state, "field 'mMiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMijiaMeshSpecialActivity target = this.target;
    // target is cleared before the fields, so a second unbind call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResetInstruction = null;
    target.mMiotStatus = null;
    target.mSyncStatus = null;
    target.mTvDiagnosis = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
