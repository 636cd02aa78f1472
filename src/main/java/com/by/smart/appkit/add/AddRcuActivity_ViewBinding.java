/*
 * Connects eight views of AddRcuActivity to its fields by id: six TextViews for reset
 * instructions, connection states and diagnosis, a retry Button and a RoundProgressBar.
 * Construction binds all eight at once, and unbind releases all of them at once. The target field
 * marks which state the binding is in: bound while set, cleared once null.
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

public class AddRcuActivity_ViewBinding implements Unbinder {
  private AddRcuActivity target;

  @UiThread
  public AddRcuActivity_ViewBinding(AddRcuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source must be a root containing every listed id; with a partial view, binding fails at the
   * first id it cannot find.
   */
  @UiThread
  public AddRcuActivity_ViewBinding(AddRcuActivity target, View source) {
    this.target = target;

    target.mResetInstruction = Utils.findRequiredViewAsType(source, R.id.tv_reset_instruction, "field 'mResetInstruction'", TextView.class);
    target.mIpStatus = Utils.findRequiredViewAsType(source, R.id.tv_ip_state, "field 'mIpStatus'", TextView.class);
    // The id tv_rpc_state is resolved only within source, so the same id in another layout does
    // not clash with this lookup.
    target.mRpcStatus = Utils.findRequiredViewAsType(source, R.id.tv_rpc_state, "field 'mRpcStatus'", TextView.class);
    target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddRcuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResetInstruction = null;
    target.mIpStatus = null;
    target.mRpcStatus = null;
    target.mMiiotStatus = null;
    target.mSyncStatus = null;
    target.mTvDiagnosis = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
