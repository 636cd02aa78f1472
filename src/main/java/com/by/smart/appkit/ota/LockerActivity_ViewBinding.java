/*
 * Looks up the status text, version labels, card views and three number progress bars by resource
 * id and stores them in the activity's fields, then clears those fields again on unbind. A
 * constructor must run before unbind. Unbind works only once: a second call finds the target
 * already null and throws.
 */
package com.by.smart.appkit.ota;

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

public class LockerActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity; it becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private LockerActivity target;

  @UiThread
  public LockerActivity_ViewBinding(LockerActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockerActivity_ViewBinding(LockerActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type under the source view; the quoted field
    // name appears only in the error raised when the view is missing or of another type.
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_ble_status, "field 'mTvStatus'", TextView.class);
    target.mIvInfo = Utils.findRequiredViewAsType(source, R.id.iv_progress_upgrade, "field 'mIvInfo'", ImageView.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
    target.mTvAppNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_new, "field 'mTvAppNewVersion'", TextView.class);
    target.mAppProgressBar = Utils.findRequiredViewAsType(source, R.id.app_download_progress, "field 'mAppProgressBar'", NumberProgressBar.class);
    target.mCvPatch = Utils.findRequiredViewAsType(source, R.id.cv_patch_upgrade, "field 'mCvPatch'", CardView.class);
    target.mTvPatchVersion = Utils.findRequiredViewAsType(source, R.id.tv_patch_version, "field 'mTvPatchVersion'", TextView.class);
    target.mPatchProgressBar = Utils.findRequiredViewAsType(source, R.id.patch_download_progress, "field 'mPatchProgressBar'", NumberProgressBar.class);
    target.mSdPatch = Utils.findRequiredViewAsType(source, R.id.cv_sd_upgrade, "field 'mSdPatch'", CardView.class);
    target.mTvSdVersion = Utils.findRequiredViewAsType(source, R.id.tv_sd_version, "field 'mTvSdVersion'", TextView.class);
    target.mSdProgressBar = Utils.findRequiredViewAsType(source, R.id.sd_download_progress, "field 'mSdProgressBar'", NumberProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind call hit the check above.
    this.target = null;

    // Nulling each view field drops the activity's references to its views.
    target.mTvStatus = null;
    target.mIvInfo = null;
    target.mTvAppVersion = null;
    target.mTvAppNewVersion = null;
    target.mAppProgressBar = null;
    target.mCvPatch = null;
    target.mTvPatchVersion = null;
    target.mPatchProgressBar = null;
    target.mSdPatch = null;
    target.mTvSdVersion = null;
    target.mSdProgressBar = null;
  }
}
