/*
 * Fills the nine view fields of HouseDeviceUpgradeActivity by resource id and clears them on
 * unbind. Given only the activity, it searches the window's decor view, so the content view must
 * already be set. A missing view, or one of another type, makes the lookup throw
 * IllegalStateException naming the field. unbind can run only once: it nulls its activity
 * reference before clearing, so a second call throws.
 */
package com.by.smart.appkit.version;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class HouseDeviceUpgradeActivity_ViewBinding implements Unbinder {
  private HouseDeviceUpgradeActivity target;

  @UiThread
  public HouseDeviceUpgradeActivity_ViewBinding(HouseDeviceUpgradeActivity target) {
    // The decor view holds the whole window, so every id is searched within it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HouseDeviceUpgradeActivity_ViewBinding(HouseDeviceUpgradeActivity target, View source) {
    this.target = target;

    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty_gw, "field 'mIvEmpty'", ImageView.class);
    target.mNsDevices = Utils.findRequiredViewAsType(source, R.id.ns_devices, "field 'mNsDevices'", NestedScrollView.class);
    target.mRvGws = Utils.findRequiredViewAsType(source, R.id.rv_house_gws, "field 'mRvGws'", RecyclerView.class);
    target.mRlSubCmd = Utils.findRequiredViewAsType(source, R.id.rl_sub_cmd, "field 'mRlSubCmd'", RelativeLayout.class);
    target.mCbSelectSubAll = Utils.findRequiredViewAsType(source, R.id.cb_select_sub_all, "field 'mCbSelectSubAll'", CheckBox.class);
    // tv_all_select is looked up as a Button, so that view must be a Button or a subclass of one.
    target.mTvAllSelect = Utils.findRequiredViewAsType(source, R.id.tv_all_select, "field 'mTvAllSelect'", Button.class);
    target.mRvSubDevices = Utils.findRequiredViewAsType(source, R.id.rv_sub_devices, "field 'mRvSubDevices'", RecyclerView.class);
    target.mCvUpgradeHeader = Utils.findRequiredViewAsType(source, R.id.cv_upgrade_header, "field 'mCvUpgradeHeader'", CardView.class);
    target.mTvUpgradeInfo = Utils.findRequiredViewAsType(source, R.id.tv_upgrade_info, "field 'mTvUpgradeInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HouseDeviceUpgradeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first lets a repeated unbind be detected, and the binding no longer
    // holds on to the activity.
    this.target = null;

    target.mIvEmpty = null;
    target.mNsDevices = null;
    target.mRvGws = null;
    target.mRlSubCmd = null;
    target.mCbSelectSubAll = null;
    target.mTvAllSelect = null;
    target.mRvSubDevices = null;
    target.mCvUpgradeHeader = null;
    target.mTvUpgradeInfo = null;
  }
}
