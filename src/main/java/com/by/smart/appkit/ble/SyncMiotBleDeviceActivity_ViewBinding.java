/*
 * Fills seven view fields of the sync activity from its layout and later releases them. The
 * one-argument constructor delegates to the two-argument one with the window's decor view as the
 * search root. Each lookup there must find its view with the right type, or construction fails.
 * unbind clears the same seven fields so the activity stops holding the views.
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

public class SyncMiotBleDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how a repeated unbind is
   * detected.
   */
  private SyncMiotBleDeviceActivity target;

  @UiThread
  public SyncMiotBleDeviceActivity_ViewBinding(SyncMiotBleDeviceActivity target) {
    // The lookup covers the whole window, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncMiotBleDeviceActivity_ViewBinding(SyncMiotBleDeviceActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType fails with the quoted field description if the id is
    // missing or has another type. Writing these fields from here requires them to be non-private
    // in this package.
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
    SyncMiotBleDeviceActivity target = this.target;
    // A second unbind throws rather than returning quietly.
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
