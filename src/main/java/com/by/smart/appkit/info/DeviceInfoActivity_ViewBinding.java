/*
 * Binds three views of DeviceInfoActivity (a refresh layout, a list and a relative layout) into
 * its fields, in ButterKnife's Unbinder form. The one-argument constructor searches the activity's
 * window decor view, and each lookup fails if its id is missing or has another type. unbind clears
 * the stored target before nulling the fields, so it may run only once.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  private DeviceInfoActivity target;

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.info_refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rcv_device_info, "field 'mRv'", RecyclerView.class);
    target.mRlInfo = Utils.findRequiredViewAsType(source, R.id.at_device_info, "field 'mRlInfo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of quietly passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRv = null;
    target.mRlInfo = null;
  }
}
