/*
 * Looks up the Wi-Fi add screen's reset link, five status texts, retry button and round progress
 * bar by view id and stores them in the activity's fields, then sets them back to null on unbind.
 * The one-argument constructor searches the activity window's decor view, and the two-argument one
 * searches whatever root view it is given.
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

public class NewWifiAddActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind, so a null value marks bindings that have
   * already been cleared.
   */
  private NewWifiAddActivity target;

  @UiThread
  public NewWifiAddActivity_ViewBinding(NewWifiAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewWifiAddActivity_ViewBinding(NewWifiAddActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view is not of the given
    // class, and the quoted field name goes into that error message.
    target.mResetInstruction = Utils.findRequiredViewAsType(source, R.id.tv_reset_instruction, "field 'mResetInstruction'", 
        TextView.class);
    target.mApStatus = Utils.findRequiredViewAsType(source, R.id.tv_ap_state, "field 'mApStatus'", TextView.class);
    target.mTvConnectDevice = Utils.findRequiredViewAsType(source, R.id.tv_connect_state, "field 'mTvConnectDevice'", 
        TextView.class);
    target.mRpcStatus = Utils.findRequiredViewAsType(source, R.id.tv_rpc_state, "field 'mRpcStatus'", TextView.class);
    target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewWifiAddActivity target = this.target;
    // A second unbind fails loudly instead of doing nothing, because the field is set to null
    // before the views are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResetInstruction = null;
    target.mApStatus = null;
    target.mTvConnectDevice = null;
    target.mRpcStatus = null;
    target.mMiiotStatus = null;
    target.mSyncStatus = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
