/*
 * Binds AddRemoteDeviceActivity's two info TextViews, its left and right ImageViews and a
 * ViewPager by resource id. Unbind first drops the binding's own reference to the activity and
 * then nulls those fields. Bind once per view hierarchy through a constructor; unbind is
 * single-use and throws on a second call.
 */
package com.by.smart.appkit.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class AddRemoteDeviceActivity_ViewBinding implements Unbinder {
  private AddRemoteDeviceActivity target;

  @UiThread
  public AddRemoteDeviceActivity_ViewBinding(AddRemoteDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddRemoteDeviceActivity_ViewBinding(AddRemoteDeviceActivity target, View source) {
    this.target = target;

    target.mTvDeviceInfo = Utils.findRequiredViewAsType(source, R.id.tv_device_info, "field 'mTvDeviceInfo'", TextView.class);
    target.mTvTestStep = Utils.findRequiredViewAsType(source, R.id.tv_test_step, "field 'mTvTestStep'", TextView.class);
    target.mIvLeft = Utils.findRequiredViewAsType(source, R.id.iv_remote_left, "field 'mIvLeft'", ImageView.class);
    target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_remote_right, "field 'mIvRight'", ImageView.class);
    // The lookup checks the type, so replacing the pager in the layout with another widget class
    // makes this line throw instead of storing a mismatched view.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_add_remote, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddRemoteDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDeviceInfo = null;
    target.mTvTestStep = null;
    target.mIvLeft = null;
    target.mIvRight = null;
    target.mViewPager = null;
  }
}
