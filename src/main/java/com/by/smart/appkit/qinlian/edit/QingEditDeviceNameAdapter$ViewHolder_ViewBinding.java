/*
 * Binds the four views of one key row onto a QingEditDeviceNameAdapter.ViewHolder from the row's
 * inflated view, and nulls them again on unbind. The adapter's ViewHolder constructor triggers
 * this binding through ButterKnife.bind. A second unbind throws because the target reference is
 * cleared on the first.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingEditDeviceNameAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingEditDeviceNameAdapter.ViewHolder target;

  @UiThread
  public QingEditDeviceNameAdapter$ViewHolder_ViewBinding(QingEditDeviceNameAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTotalName = Utils.findRequiredViewAsType(source, R.id.tv_key_name_tip, "field 'tvTotalName'", TextView.class);
    // The key name field is an EditText even though the field is named like a TextView; the
    // requested class must match the layout's view.
    target.tvKeyName = Utils.findRequiredViewAsType(source, R.id.tv_device_key_name, "field 'tvKeyName'", EditText.class);
    target.ivCancel = Utils.findRequiredViewAsType(source, R.id.iv_cancel_icon, "field 'ivCancel'", ImageView.class);
    target.tvRelayName = Utils.findRequiredViewAsType(source, R.id.tv_device_relay_name, "field 'tvRelayName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingEditDeviceNameAdapter.ViewHolder target = this.target;
    // Guards against unbinding twice; the target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotalName = null;
    target.tvKeyName = null;
    target.ivCancel = null;
    target.tvRelayName = null;
  }
}
