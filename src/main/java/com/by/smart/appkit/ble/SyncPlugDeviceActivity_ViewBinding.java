/*
 * Binds seven views of the plug sync screen into fields of its activity and releases them on
 * unbind. The single-argument constructor passes the window's decor view to the two-argument one,
 * which looks up each id. A missing or mistyped view makes construction fail. unbind nulls each
 * bound field after clearing the stored target.
 */
package com.by.smart.appkit.ble;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.by.smart.appkit.view.RoundProgressBar;

public class SyncPlugDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which clears it first so a repeated call is rejected.
   */
  private SyncPlugDeviceActivity target;

  @UiThread
  public SyncPlugDeviceActivity_ViewBinding(SyncPlugDeviceActivity target) {
    // Binding from the decor view only works once the activity's content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncPlugDeviceActivity_ViewBinding(SyncPlugDeviceActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the view is absent or not of the
    // requested class. The activity fields must stay non-private for this class to assign them.
    target.mResetInstruction = Utils.findRequiredViewAsType(source, R.id.tv_reset_instruction, "field 'mResetInstruction'", TextView.class);
    target.mApStatus = Utils.findRequiredViewAsType(source, R.id.tv_ap_state, "field 'mApStatus'", TextView.class);
    target.mRpcStatus = Utils.findRequiredViewAsType(source, R.id.tv_rpc_state, "field 'mRpcStatus'", TextView.class);
    target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncPlugDeviceActivity target = this.target;
    // Rejects a repeated unbind instead of ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResetInstruction = null;
    target.mApStatus = null;
    target.mRpcStatus = null;
    target.mMiiotStatus = null;
    target.mSyncStatus = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
