/*
 * Connects QueryDidActivity's six view fields to the views in its layout and releases them again.
 * The one-argument constructor searches the window's decor view, while the two-argument one
 * accepts any root view. Every lookup is required and typed, so a missing id stops binding with an
 * error. unbind clears the same six fields.
 */
package com.by.smart.appkit.settingsModule;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QueryDidActivity_ViewBinding implements Unbinder {
  private QueryDidActivity target;

  @UiThread
  public QueryDidActivity_ViewBinding(QueryDidActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QueryDidActivity_ViewBinding(QueryDidActivity target, View source) {
    this.target = target;

    target.mCbSn = Utils.findRequiredViewAsType(source, R.id.cb_sn_mode, "field 'mCbSn'", CheckBox.class);
    target.mCbMac = Utils.findRequiredViewAsType(source, R.id.cb_mac_mode, "field 'mCbMac'", CheckBox.class);
    target.mEtDeviceQr = Utils.findRequiredViewAsType(source, R.id.et_device_qr, "field 'mEtDeviceQr'", EditText.class);
    target.mBtnQueryDid = Utils.findRequiredViewAsType(source, R.id.btn_query, "field 'mBtnQueryDid'", Button.class);
    target.mTvToScan = Utils.findRequiredViewAsType(source, R.id.tv_to_scan, "field 'mTvToScan'", TextView.class);
    target.mRgModelSeg = Utils.findRequiredViewAsType(source, R.id.rg_model_seg, "field 'mRgModelSeg'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryDidActivity target = this.target;
    // A second call throws because the first one clears target. The activity's fields are then
    // nulled so its views can be released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCbSn = null;
    target.mCbMac = null;
    target.mEtDeviceQr = null;
    target.mBtnQueryDid = null;
    target.mTvToScan = null;
    target.mRgModelSeg = null;
  }
}
