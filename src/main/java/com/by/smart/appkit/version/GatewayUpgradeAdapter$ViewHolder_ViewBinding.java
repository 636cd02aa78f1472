/*
 * Fills the four view fields of a gateway-upgrade row holder by resource id from the row view, and
 * clears them again on unbind. ButterKnife.bind in the holder's constructor creates it. A binding
 * can be cleared only once: unbind drops its holder reference first, so a second call finds it
 * null and throws.
 */
package com.by.smart.appkit.version;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class GatewayUpgradeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GatewayUpgradeAdapter.ViewHolder target;

  @UiThread
  public GatewayUpgradeAdapter$ViewHolder_ViewBinding(GatewayUpgradeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // has another type.
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check_icon, "field 'ivCheck'", ImageView.class);
    target.tvGwName = Utils.findRequiredViewAsType(source, R.id.tv_gw_name, "field 'tvGwName'", TextView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.tvLatestVersion = Utils.findRequiredViewAsType(source, R.id.tv_latest_version, "field 'tvLatestVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GatewayUpgradeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCheck = null;
    target.tvGwName = null;
    target.tvCurrentVersion = null;
    target.tvLatestVersion = null;
  }
}
