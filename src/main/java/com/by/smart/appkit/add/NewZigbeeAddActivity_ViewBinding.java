/*
 * Looks up the zigbee add screen's reset link, two status texts, diagnosis link, retry button and
 * progress ring by id and assigns them to the activity's fields, and clears them on unbind.
 * Without an explicit root view, the activity window's decor view is searched.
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

public class NewZigbeeAddActivity_ViewBinding implements Unbinder {
  /**
   * A null value means unbind has already run.
   */
  private NewZigbeeAddActivity target;

  @UiThread
  public NewZigbeeAddActivity_ViewBinding(NewZigbeeAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewZigbeeAddActivity_ViewBinding(NewZigbeeAddActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent or the view has another
    // class.
    target.mResetInstruction = Utils.findRequiredViewAsType(source, R.id.tv_reset_instruction, "field 'mResetInstruction'", 
        TextView.class);
    target.mMiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miot_state, "field 'mMiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", 
        TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewZigbeeAddActivity target = this.target;
    // Calling unbind twice throws, because the target was set to null on the first call.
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
