/*
 * Fills five view fields of NewCurrentActivity from its layout and clears them again. The
 * one-argument constructor searches the window's decor view, so it must run after the content view
 * is set. Each lookup throws when the id is missing or the view has a different type. unbind nulls
 * the same fields and works once only.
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

public class NewCurrentActivity_ViewBinding implements Unbinder {
  private NewCurrentActivity target;

  @UiThread
  public NewCurrentActivity_ViewBinding(NewCurrentActivity target) {
    // The decor view is the search root, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewCurrentActivity_ViewBinding(NewCurrentActivity target, View source) {
    this.target = target;

    target.mTvCreateStatus = Utils.findRequiredViewAsType(source, R.id.tv_create_state, "field 'mTvCreateStatus'", TextView.class);
    target.mMiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiotStatus'", TextView.class);
    target.mTvRecordData = Utils.findRequiredViewAsType(source, R.id.tv_record_data, "field 'mTvRecordData'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewCurrentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of running
    // twice.
    this.target = null;

    target.mTvCreateStatus = null;
    target.mMiotStatus = null;
    target.mTvRecordData = null;
    target.mSyncStatus = null;
    target.mBtnRetry = null;
  }
}
