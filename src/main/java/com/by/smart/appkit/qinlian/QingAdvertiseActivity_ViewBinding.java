/*
 * Uses ButterKnife's Unbinder contract to put the advertise screen's seven views into the
 * activity's fields, and to clear them again. The tip, name, add and retry views are bound here
 * along with the connect, sync and save labels.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingAdvertiseActivity_ViewBinding implements Unbinder {
  private QingAdvertiseActivity target;

  @UiThread
  public QingAdvertiseActivity_ViewBinding(QingAdvertiseActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingAdvertiseActivity_ViewBinding(QingAdvertiseActivity target, View source) {
    this.target = target;

    // Each field is found by id and cast to its declared type. For example, ll_ad_add must be a
    // RelativeLayout even though its id begins like the LinearLayout above it.
    target.mLlTip = Utils.findRequiredViewAsType(source, R.id.ll_ad_tip, "field 'mLlTip'", LinearLayout.class);
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_ql_name, "field 'mTvDeviceName'", TextView.class);
    target.mRlAdd = Utils.findRequiredViewAsType(source, R.id.ll_ad_add, "field 'mRlAdd'", RelativeLayout.class);
    target.mTvConnect = Utils.findRequiredViewAsType(source, R.id.tv_connect_device, "field 'mTvConnect'", TextView.class);
    target.mTvSync = Utils.findRequiredViewAsType(source, R.id.tv_sync_device, "field 'mTvSync'", TextView.class);
    target.mTvSave = Utils.findRequiredViewAsType(source, R.id.tv_save_device, "field 'mTvSave'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingAdvertiseActivity target = this.target;
    // Clearing target before nulling the fields means a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views once the bindings are
    // cleared.
    target.mLlTip = null;
    target.mTvDeviceName = null;
    target.mRlAdd = null;
    target.mTvConnect = null;
    target.mTvSync = null;
    target.mTvSave = null;
    target.mBtnRetry = null;
  }
}
