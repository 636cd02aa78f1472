/*
 * Binds seven views of AddFourInchSpeakerBleActivity by resource id: five status TextViews, a
 * retry Button and a RoundProgressBar. Each is assigned directly into one of the activity's
 * fields. The binding keeps the activity in target until unbind. Unbind drops that reference first
 * and then nulls each field, so the activity stops holding the views.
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

public class AddFourInchSpeakerBleActivity_ViewBinding implements Unbinder {
  private AddFourInchSpeakerBleActivity target;

  @UiThread
  public AddFourInchSpeakerBleActivity_ViewBinding(AddFourInchSpeakerBleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFourInchSpeakerBleActivity_ViewBinding(AddFourInchSpeakerBleActivity target, View source) {
    this.target = target;

    // The field name mMeshConnectStatus differs from its id, tv_ble_state; the id is what the
    // layout must contain.
    target.mMeshConnectStatus = Utils.findRequiredViewAsType(source, R.id.tv_ble_state, "field 'mMeshConnectStatus'", TextView.class);
    target.mTripleStatus = Utils.findRequiredViewAsType(source, R.id.tv_triple_state, "field 'mTripleStatus'", TextView.class);
    target.mTvRpcStatus = Utils.findRequiredViewAsType(source, R.id.tv_rpc_state, "field 'mTvRpcStatus'", TextView.class);
    target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFourInchSpeakerBleActivity target = this.target;
    // A null target means unbind already ran, so throwing keeps a repeated call from passing as a
    // valid one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMeshConnectStatus = null;
    target.mTripleStatus = null;
    target.mTvRpcStatus = null;
    target.mMiiotStatus = null;
    target.mSyncStatus = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
