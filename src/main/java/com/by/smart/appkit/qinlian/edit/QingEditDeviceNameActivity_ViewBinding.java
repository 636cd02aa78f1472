/*
 * Binds the activity's save button and key list from its window's view tree by resource id, and
 * clears both fields on unbind. The one-argument constructor uses the window's decor view as the
 * lookup root.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingEditDeviceNameActivity_ViewBinding implements Unbinder {
  private QingEditDeviceNameActivity target;

  @UiThread
  public QingEditDeviceNameActivity_ViewBinding(QingEditDeviceNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingEditDeviceNameActivity_ViewBinding(QingEditDeviceNameActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails the bind instead of
    // leaving the field null.
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_key_name, "field 'mBtnSave'", Button.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_edit_device_key, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingEditDeviceNameActivity target = this.target;
    // target is nulled after the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSave = null;
    target.mRecyclerView = null;
  }
}
