/*
 * Connects SendAutoActivity's two view fields to their views by resource ID, failing with a
 * descriptive error if a view is missing or of the wrong type, and clears them again in unbind.
 */
package com.by.smart.appkit.configModule;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.flyco.tablayout.SlidingTabLayout;

public class SendAutoActivity_ViewBinding implements Unbinder {
  private SendAutoActivity target;

  @UiThread
  public SendAutoActivity_ViewBinding(SendAutoActivity target) {
    // With no source view given, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendAutoActivity_ViewBinding(SendAutoActivity target, View source) {
    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab_auto, "field 'mTab'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_send_auto, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendAutoActivity target = this.target;
    // A second unbind call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.mViewPager = null;
  }
}
