/*
 * Connects a LightLinkageCardViewDataAdapter.ViewHolder to the views in its row layout, and
 * detaches them again. The constructor finds three required views by id and stores them in the
 * holder's fields. unbind clears those fields once; a second call throws.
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

public class LightLinkageCardViewDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LightLinkageCardViewDataAdapter.ViewHolder target;

  @UiThread
  public LightLinkageCardViewDataAdapter$ViewHolder_ViewBinding(
      LightLinkageCardViewDataAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is not found under source or the
    // view is not of the requested class.
    target.ivType = Utils.findRequiredViewAsType(source, R.id.iv_Type, "field 'ivType'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LightLinkageCardViewDataAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, because the field is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivType = null;
    target.tvName = null;
    target.ivStatus = null;
  }
}
