/*
 * Fills SelectBlePopup's eight view fields from a source view by resource id, and sets them back
 * to null on unbind. Those fields are package-private in the popup, which lets this class in the
 * same package assign them directly.
 */
package com.by.smart.appkit.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class SelectBlePopup_ViewBinding implements Unbinder {
  private SelectBlePopup target;

  /**
   * Each lookup throws if its id is missing from source or the view there is not of the expected
   * class, so a layout lacking any of the eight ids fails at bind time.
   */
  @UiThread
  public SelectBlePopup_ViewBinding(SelectBlePopup target, View source) {
    this.target = target;

    target.mLLScan = Utils.findRequiredViewAsType(source, R.id.ll_scan_ble, "field 'mLLScan'", LinearLayout.class);
    target.mTvPreSsid = Utils.findRequiredViewAsType(source, R.id.tv_pre_ssid, "field 'mTvPreSsid'", TextView.class);
    target.mTvPrePwd = Utils.findRequiredViewAsType(source, R.id.tv_pre_pwd, "field 'mTvPrePwd'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_mible_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlSpeakerInfo = Utils.findRequiredViewAsType(source, R.id.ll_speaker_info, "field 'mLlSpeakerInfo'", LinearLayout.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm_ble, "field 'mBtnConfirm'", Button.class);
    target.mIvNoticeChoose = Utils.findRequiredViewAsType(source, R.id.iv_notice_choose, "field 'mIvNoticeChoose'", ImageView.class);
    target.mIvSteps = Utils.findRequiredViewAsType(source, R.id.iv_speak_steps, "field 'mIvSteps'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectBlePopup target = this.target;
    // unbind may run only once; a second call throws IllegalStateException, because the first call
    // clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the binding's own reference first means a repeated unbind fails at the check above
    // instead of touching the popup again.
    this.target = null;

    target.mLLScan = null;
    target.mTvPreSsid = null;
    target.mTvPrePwd = null;
    target.mRecyclerView = null;
    target.mLlSpeakerInfo = null;
    target.mBtnConfirm = null;
    target.mIvNoticeChoose = null;
    target.mIvSteps = null;
  }
}
