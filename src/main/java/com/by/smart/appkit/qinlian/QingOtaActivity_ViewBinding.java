/*
 * Looks up the OTA screen's status text, info image, current and new app version texts and
 * download progress bar by id, and stores them in the fields of QingOtaActivity. unbind later
 * nulls those fields. Each lookup is required, so a layout that lacks one of these ids, or holds a
 * view of another type there, makes binding fail.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class QingOtaActivity_ViewBinding implements Unbinder {
  private QingOtaActivity target;

  @UiThread
  public QingOtaActivity_ViewBinding(QingOtaActivity target) {
    // With no source view given, the search runs over the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingOtaActivity_ViewBinding(QingOtaActivity target, View source) {
    this.target = target;

    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_ble_status, "field 'mTvStatus'", TextView.class);
    target.mIvInfo = Utils.findRequiredViewAsType(source, R.id.iv_progress_upgrade, "field 'mIvInfo'", ImageView.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
    target.mTvAppNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_new, "field 'mTvAppNewVersion'", TextView.class);
    target.mAppProgressBar = Utils.findRequiredViewAsType(source, R.id.app_download_progress, "field 'mAppProgressBar'", NumberProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    QingOtaActivity target = this.target;
    // target is cleared last, which lets this check reject a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvStatus = null;
    target.mIvInfo = null;
    target.mTvAppVersion = null;
    target.mTvAppNewVersion = null;
    target.mAppProgressBar = null;

    this.target = null;
  }
}
