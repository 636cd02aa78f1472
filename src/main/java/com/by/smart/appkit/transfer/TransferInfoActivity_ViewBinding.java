/*
 * Looks up TransferInfoActivity's RecyclerView and confirm Button by id and stores them in its
 * fields, then nulls those fields in unbind.
 */
package com.by.smart.appkit.transfer;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class TransferInfoActivity_ViewBinding implements Unbinder {
  private TransferInfoActivity target;

  @UiThread
  public TransferInfoActivity_ViewBinding(TransferInfoActivity target) {
    // With no explicit root, views are searched under the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransferInfoActivity_ViewBinding(TransferInfoActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_gw_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnConfirmPrivate = Utils.findRequiredViewAsType(source, R.id.btn_confirm_private, "field 'mBtnConfirmPrivate'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferInfoActivity target = this.target;
    // A second unbind throws; the target is cleared first so the view fields are nulled only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnConfirmPrivate = null;
  }
}
