/*
 * Binds nine views of MeshOtaActivity into its fields: a status text and an image, then, for both
 * an app section and a patch section, a current-version text, a new-version text and a download
 * progress bar, along with the patch section's card. The one-argument constructor looks them up
 * under the activity's window decor view. unbind clears every field and may be called once.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class MeshOtaActivity_ViewBinding implements Unbinder {
  private MeshOtaActivity target;

  @UiThread
  public MeshOtaActivity_ViewBinding(MeshOtaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeshOtaActivity_ViewBinding(MeshOtaActivity target, View source) {
    // The target is stored first so that unbind can later reach the activity whose fields it must
    // clear.
    this.target = target;

    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_ble_status, "field 'mTvStatus'", TextView.class);
    target.mIvInfo = Utils.findRequiredViewAsType(source, R.id.iv_progress_upgrade, "field 'mIvInfo'", ImageView.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
    target.mTvAppNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_new, "field 'mTvAppNewVersion'", TextView.class);
    target.mAppProgressBar = Utils.findRequiredViewAsType(source, R.id.app_download_progress, "field 'mAppProgressBar'", NumberProgressBar.class);
    // The patch section's card container is bound along with its own version texts and progress
    // bar.
    target.mCvPatch = Utils.findRequiredViewAsType(source, R.id.cv_patch_upgrade, "field 'mCvPatch'", CardView.class);
    target.mTvPatchVersion = Utils.findRequiredViewAsType(source, R.id.tv_patch_version, "field 'mTvPatchVersion'", TextView.class);
    target.mTvPatchNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_patch_new, "field 'mTvPatchNewVersion'", TextView.class);
    target.mPatchProgressBar = Utils.findRequiredViewAsType(source, R.id.patch_download_progress, "field 'mPatchProgressBar'", NumberProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshOtaActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvStatus = null;
    target.mIvInfo = null;
    target.mTvAppVersion = null;
    target.mTvAppNewVersion = null;
    target.mAppProgressBar = null;
    target.mCvPatch = null;
    target.mTvPatchVersion = null;
    target.mTvPatchNewVersion = null;
    target.mPatchProgressBar = null;
  }
}
