/*
 * Fills five view fields of NewByRemoteVirtualActivity from its layout and clears them again. The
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

public class NewByRemoteVirtualActivity_ViewBinding implements Unbinder {
  private NewByRemoteVirtualActivity target;

  @UiThread
  public NewByRemoteVirtualActivity_ViewBinding(NewByRemoteVirtualActivity target) {
    // Uses the decor view as the search root, so every view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewByRemoteVirtualActivity_ViewBinding(NewByRemoteVirtualActivity target, View source) {
    this.target = target;

    target.mTvDlCodeStatus = Utils.findRequiredViewAsType(source, R.id.tv_dl_code, "field 'mTvDlCodeStatus'", TextView.class);
    target.mTvCreateStatus = Utils.findRequiredViewAsType(source, R.id.tv_create_state, "field 'mTvCreateStatus'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
    target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewByRemoteVirtualActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call hit the check above and throw, instead of
    // nulling the fields twice.
    this.target = null;

    target.mTvDlCodeStatus = null;
    target.mTvCreateStatus = null;
    target.mSyncStatus = null;
    target.mTvDiagnosis = null;
    target.mBtnRetry = null;
  }
}
