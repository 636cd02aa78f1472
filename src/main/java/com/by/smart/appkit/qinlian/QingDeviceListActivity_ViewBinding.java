/*
 * Finds the tab strip, pager and refresh layout of QingDeviceListActivity by view id and writes
 * them straight into its fields. findRequiredViewAsType throws if a view is missing or has another
 * type. The one-argument constructor searches the window's decor view.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class QingDeviceListActivity_ViewBinding implements Unbinder {
  private QingDeviceListActivity target;

  @UiThread
  public QingDeviceListActivity_ViewBinding(QingDeviceListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingDeviceListActivity_ViewBinding(QingDeviceListActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.qing_tl_list, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.qing_vp, "field 'mVp'", ViewPager.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.qing_refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingDeviceListActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mVp = null;
    target.mRefreshLayout = null;
  }
}
