/*
 * Binds TouchSpeakerAddActivity's three LinearLayout fields and one TextView to layout ids, and
 * unbind sets them back to null so the activity stops referencing its views; the target can be
 * unbound only once.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class TouchSpeakerAddActivity_ViewBinding implements Unbinder {
  private TouchSpeakerAddActivity target;

  @UiThread
  public TouchSpeakerAddActivity_ViewBinding(TouchSpeakerAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TouchSpeakerAddActivity_ViewBinding(TouchSpeakerAddActivity target, View source) {
    this.target = target;

    // Field types must match the layout: each view is cast to the class passed as the last
    // argument, and a mismatch or missing id fails with the quoted field name in the message.
    target.mLlLogin = Utils.findRequiredViewAsType(source, R.id.ll_tv_login, "field 'mLlLogin'", LinearLayout.class);
    target.mLlSyncTv = Utils.findRequiredViewAsType(source, R.id.ll_tv_sync, "field 'mLlSyncTv'", LinearLayout.class);
    target.mLlBleConfig = Utils.findRequiredViewAsType(source, R.id.ll_ble_config_net, "field 'mLlBleConfig'", LinearLayout.class);
    target.mTvQAInfo = Utils.findRequiredViewAsType(source, R.id.tv_qa_info, "field 'mTvQAInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TouchSpeakerAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlLogin = null;
    target.mLlSyncTv = null;
    target.mLlBleConfig = null;
    target.mTvQAInfo = null;
  }
}
