/*
 * Finds the refresh layout, RecyclerView and empty-state TextView of QingDevicePropActivity by id
 * and writes them into its fields. It searches the decor view when no root view is given, and
 * findRequiredViewAsType throws on a missing view or a wrong type.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class QingDevicePropActivity_ViewBinding implements Unbinder {
  private QingDevicePropActivity target;

  @UiThread
  public QingDevicePropActivity_ViewBinding(QingDevicePropActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingDevicePropActivity_ViewBinding(QingDevicePropActivity target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.qing_prop_refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_qing_prop, "field 'mRv'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_qing_prop_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingDevicePropActivity target = this.target;
    // Each binding can be cleared only once; a second unbind throws because target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRv = null;
    target.mEmptyView = null;
  }
}
