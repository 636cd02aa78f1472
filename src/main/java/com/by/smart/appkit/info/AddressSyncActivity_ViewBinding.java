/*
 * Looks up five views by resource id under a root view, assigns them to fields of an
 * AddressSyncActivity, and nulls those fields in unbind. Butter Knife's Utils throws if a required
 * view is absent or not of the given class.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class AddressSyncActivity_ViewBinding implements Unbinder {
  private AddressSyncActivity target;

  @UiThread
  public AddressSyncActivity_ViewBinding(AddressSyncActivity target) {
    // The root is the window's decor view, so the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressSyncActivity_ViewBinding(AddressSyncActivity target, View source) {
    this.target = target;

    target.mRlStep1 = Utils.findRequiredViewAsType(source, R.id.rl_step1, "field 'mRlStep1'", RelativeLayout.class);
    target.mRlStep2 = Utils.findRequiredViewAsType(source, R.id.rl_step2, "field 'mRlStep2'", RelativeLayout.class);
    target.mTvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current_addr, "field 'mTvCurrent'", TextView.class);
    target.mTvWeb = Utils.findRequiredViewAsType(source, R.id.tv_web_addr, "field 'mTvWeb'", TextView.class);
    target.mTvSyncRes = Utils.findRequiredViewAsType(source, R.id.tv_sync_title2, "field 'mTvSyncRes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressSyncActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw above rather than pass silently.
    this.target = null;

    target.mRlStep1 = null;
    target.mRlStep2 = null;
    target.mTvCurrent = null;
    target.mTvWeb = null;
    target.mTvSyncRes = null;
  }
}
