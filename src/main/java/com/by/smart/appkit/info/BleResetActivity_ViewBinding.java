/*
 * Binds four views of a BleResetActivity layout, three text views and a retry button, to the
 * activity's fields by resource id, and releases them in unbind. The two-argument constructor does
 * the lookups, and unbind may run once per binding.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class BleResetActivity_ViewBinding implements Unbinder {
  private BleResetActivity target;

  @UiThread
  public BleResetActivity_ViewBinding(BleResetActivity target) {
    // Defaults the search root to the decor view, which holds the activity's set content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BleResetActivity_ViewBinding(BleResetActivity target, View source) {
    this.target = target;

    target.mTvConnect = Utils.findRequiredViewAsType(source, R.id.tv_connect_device, "field 'mTvConnect'", TextView.class);
    target.mTvReset = Utils.findRequiredViewAsType(source, R.id.tv_reset_device, "field 'mTvReset'", TextView.class);
    target.mTvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete_device, "field 'mTvDelete'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BleResetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A repeat call sees null and throws "Bindings already cleared."
    this.target = null;

    target.mTvConnect = null;
    target.mTvReset = null;
    target.mTvDelete = null;
    target.mBtnRetry = null;
  }
}
