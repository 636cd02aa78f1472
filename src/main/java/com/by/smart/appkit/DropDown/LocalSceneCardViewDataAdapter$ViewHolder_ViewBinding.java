/*
 * Binds the three ImageViews and one TextView of a LocalSceneCardViewDataAdapter.ViewHolder to
 * views found by id in a row, and nulls them again on unbind.
 */
package com.by.smart.appkit.DropDown;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class LocalSceneCardViewDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind, so a second call can tell the bindings are already gone.
   */
  private LocalSceneCardViewDataAdapter.ViewHolder target;

  @UiThread
  public LocalSceneCardViewDataAdapter$ViewHolder_ViewBinding(LocalSceneCardViewDataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if its id is absent from the row or has a different view type,
    // so a layout that lost a view fails when the holder is built.
    target.ivType = Utils.findRequiredViewAsType(source, R.id.iv_Type, "field 'ivType'", ImageView.class);
    target.ivQuickType = Utils.findRequiredViewAsType(source, R.id.iv_quick_Type, "field 'ivQuickType'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalSceneCardViewDataAdapter.ViewHolder target = this.target;
    // Repeated unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivType = null;
    target.ivQuickType = null;
    target.tvName = null;
    target.ivStatus = null;
  }
}
