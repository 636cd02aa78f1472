/*
 * Binds ConnectBleActivity's status labels, retry button and round progress bar by view id, and
 * clears them on unbind. The one-argument constructor looks up views in the activity's decor view,
 * so it needs the content view to be set first. unbind may run only once; a second call throws
 * IllegalStateException because the target reference is already null.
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

public class ConnectBleActivity_ViewBinding implements Unbinder {
  private ConnectBleActivity target;

  @UiThread
  public ConnectBleActivity_ViewBinding(ConnectBleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectBleActivity_ViewBinding(ConnectBleActivity target, View source) {
    this.target = target;

    // Five TextViews hold separate status lines: connect state, mesh state, rcu state, miiot state
    // and sync state, by their ids, plus a diagnosis line below.
    target.mMeshConnectStatus = Utils.findRequiredViewAsType(source, R.id.tv_connect_state, "field 'mMeshConnectStatus'", TextView.class);
    target.mMeshVerifyStatus = Utils.findRequiredViewAsType(source, R.id.tv_mesh_state, "field 'mMeshVerifyStatus'", TextView.class);
    target.mTvCreateStatus = Utils.findRequiredViewAsType(source, R.id.tv_rcu_state, "field 'mTvCreateStatus'", TextView.class);
    target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", TextView.class);
    // The retry button and progress bar are bound like the labels; a wrong type for rpbConfig in
    // the layout makes this lookup fail, not a later cast.
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectBleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a repeated unbind fails fast instead of nulling fields
    // twice.
    this.target = null;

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
