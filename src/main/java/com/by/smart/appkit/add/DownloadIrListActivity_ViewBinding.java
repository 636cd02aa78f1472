/*
 * Binds DownloadIrListActivity's list and retry button by view id and clears them on unbind; the
 * one-argument constructor searches the decor view, and unbind throws IllegalStateException if
 * called again.
 */
package com.by.smart.appkit.add;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DownloadIrListActivity_ViewBinding implements Unbinder {
  private DownloadIrListActivity target;

  @UiThread
  public DownloadIrListActivity_ViewBinding(DownloadIrListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadIrListActivity_ViewBinding(DownloadIrListActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type in the layout makes these lookups throw when binding.
    target.mRvIrList = Utils.findRequiredViewAsType(source, R.id.rv_ir_list, "field 'mRvIrList'", RecyclerView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadIrListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvIrList = null;
    target.mBtnRetry = null;
  }
}
