/*
 * Looks up the five views of a QingAddConditionViewHolder row by id and assigns them to its
 * fields; unbind sets them back to null. The constructor must run before unbind, and unbind works
 * only once.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingAddConditionViewHolder_ViewBinding implements Unbinder {
  private QingAddConditionViewHolder target;

  @UiThread
  public QingAddConditionViewHolder_ViewBinding(QingAddConditionViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.iv_qing_device_icon, "field 'mDeviceIcon'", ImageView.class);
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_qing_device_name, "field 'mTvDeviceName'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_scene_condition, "field 'mRv'", RecyclerView.class);
    target.mLine = Utils.findRequiredView(source, R.id.view_line, "field 'mLine'");
    target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_arrow_right, "field 'mIvRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingAddConditionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind fails the check above instead of
    // clearing twice.
    this.target = null;

    target.mDeviceIcon = null;
    target.mTvDeviceName = null;
    target.mRv = null;
    target.mLine = null;
    target.mIvRight = null;
  }
}
