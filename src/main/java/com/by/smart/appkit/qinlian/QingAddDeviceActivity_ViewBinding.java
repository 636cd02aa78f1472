/*
 * Uses ButterKnife's Unbinder contract to put the add-device screen's three text views and retry
 * button into the activity's fields, and to clear them again.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingAddDeviceActivity_ViewBinding implements Unbinder {
  private QingAddDeviceActivity target;

  @UiThread
  public QingAddDeviceActivity_ViewBinding(QingAddDeviceActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingAddDeviceActivity_ViewBinding(QingAddDeviceActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the field's type. The quoted field name
    // goes into the error raised when a required view is missing.
    target.mTvConnect = Utils.findRequiredViewAsType(source, R.id.tv_connect_device, "field 'mTvConnect'", TextView.class);
    target.mTvSync = Utils.findRequiredViewAsType(source, R.id.tv_sync_device, "field 'mTvSync'", TextView.class);
    target.mTvSave = Utils.findRequiredViewAsType(source, R.id.tv_save_device, "field 'mTvSave'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingAddDeviceActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvConnect = null;
    target.mTvSync = null;
    target.mTvSave = null;
    target.mBtnRetry = null;
  }
}
