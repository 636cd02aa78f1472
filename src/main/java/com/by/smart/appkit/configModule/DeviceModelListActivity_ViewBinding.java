/*
 * Binds DeviceModelListActivity's tab strip, view pager, refresh layout, send-config row and
 * red-dot view to its fields by resource ID. On unbind it nulls them, so the views can no longer
 * be reached through the activity.
 */
package com.by.smart.appkit.configModule;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class DeviceModelListActivity_ViewBinding implements Unbinder {
  private DeviceModelListActivity target;

  @UiThread
  public DeviceModelListActivity_ViewBinding(DeviceModelListActivity target) {
    // Searching from the decor view covers the whole content the activity has set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceModelListActivity_ViewBinding(DeviceModelListActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_model_list, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.vp_model_list, "field 'mVp'", ViewPager.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.list_refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRlSendConfig = Utils.findRequiredViewAsType(source, R.id.rl_send_config, "field 'mRlSendConfig'", RelativeLayout.class);
    // The red dot is bound as a plain View, so only the ID's presence is checked, not a view
    // class.
    target.mRedDot = Utils.findRequiredView(source, R.id.view_red_dot, "field 'mRedDot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceModelListActivity target = this.target;
    // unbind may run only once; the cleared target makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mVp = null;
    target.mRefreshLayout = null;
    target.mRlSendConfig = null;
    target.mRedDot = null;
  }
}
