/*
 * Assigns the logout and mRv fields from the views with ids logout and rv_device_list, failing if
 * either is missing or has the wrong type, and clears both on unbind.
 */
package com.by.smart.appkit.settingsModule;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class BYSettingsActivity_ViewBinding implements Unbinder {
  private BYSettingsActivity target;

  @UiThread
  public BYSettingsActivity_ViewBinding(BYSettingsActivity target) {
    // Looks the views up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYSettingsActivity_ViewBinding(BYSettingsActivity target, View source) {
    this.target = target;

    target.logout = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logout'", LinearLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_device_list, "field 'mRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYSettingsActivity target = this.target;
    // Binding can be cleared only once; a second unbind throws because target was already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logout = null;
    target.mRv = null;
  }
}
