/*
 * Binds eight views of an OriginalConnectBleActivity (six status text views, a retry button and a
 * RoundProgressBar) to its fields, and clears them through the Butter Knife Unbinder contract. The
 * constructor looks each view up by resource id under the given root and stores it on the
 * activity. unbind later nulls the same fields. Binding must come before unbind, and unbind may
 * run only once per binding.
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

public class OriginalConnectBleActivity_ViewBinding implements Unbinder {
  private OriginalConnectBleActivity target;

  @UiThread
  public OriginalConnectBleActivity_ViewBinding(OriginalConnectBleActivity target) {
    // The window's decor view is used as the search root, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OriginalConnectBleActivity_ViewBinding(OriginalConnectBleActivity target, View source) {
    this.target = target;

    // If an id is absent or its view is not the given class, findRequiredViewAsType throws an
    // exception that names the field, so binding stops at the first missing view.
    target.mMeshConnectStatus = Utils.findRequiredViewAsType(source, R.id.tv_connect_state, "field 'mMeshConnectStatus'", TextView.class);
    target.mMeshVerifyStatus = Utils.findRequiredViewAsType(source, R.id.tv_mesh_state, "field 'mMeshVerifyStatus'", TextView.class);
    target.mTvCreateStatus = Utils.findRequiredViewAsType(source, R.id.tv_rcu_state, "field 'mTvCreateStatus'", TextView.class);
    target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OriginalConnectBleActivity target = this.target;
    // A null target marks bindings already cleared, so a second unbind throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each bound field releases the activity's view references after teardown.
    target.mMeshConnectStatus = null;
    target.mMeshVerifyStatus = null;
    target.mTvCreateStatus = null;
    target.mMiiotStatus = null;
    target.mSyncStatus = null;
    target.mTvDiagnosis = null;
    target.mBtnRetry = null;
    target.mRpbConfig = null;
  }
}
