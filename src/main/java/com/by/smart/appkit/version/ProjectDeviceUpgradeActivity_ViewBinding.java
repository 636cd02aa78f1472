/*
 * Fills the nine view fields of ProjectDeviceUpgradeActivity by resource id and clears them on
 * unbind. The one-argument constructor searches the window's decor view, so the layout must be set
 * before binding. Each lookup throws IllegalStateException naming the field when the view is
 * missing or has another type. unbind can run only once, because it drops its activity reference
 * first and throws on a second call.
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
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;

public class ProjectDeviceUpgradeActivity_ViewBinding implements Unbinder {
  private ProjectDeviceUpgradeActivity target;

  @UiThread
  public ProjectDeviceUpgradeActivity_ViewBinding(ProjectDeviceUpgradeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectDeviceUpgradeActivity_ViewBinding(ProjectDeviceUpgradeActivity target,
      View source) {
    this.target = target;

    target.mRlDeviceType = Utils.findRequiredViewAsType(source, R.id.rl_device_type, "field 'mRlDeviceType'", RelativeLayout.class);
    target.mTvDeviceType = Utils.findRequiredViewAsType(source, R.id.tv_device_type, "field 'mTvDeviceType'", TextView.class);
    // mCbSelectAll is bound from cb_select_sub_all, the same id HouseDeviceUpgradeActivity uses
    // for its mCbSelectSubAll box.
    target.mCbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_sub_all, "field 'mCbSelectAll'", CheckBox.class);
    target.mTvAllSelect = Utils.findRequiredViewAsType(source, R.id.tv_all_select, "field 'mTvAllSelect'", Button.class);
    // The field is typed as the RefreshLayout interface, so the view found must implement it; no
    // concrete layout class is required here.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.project_upgrade_refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRvProjectDevices = Utils.findRequiredViewAsType(source, R.id.rv_project_devices, "field 'mRvProjectDevices'", RecyclerView.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
    target.mCvUpgradeHeader = Utils.findRequiredViewAsType(source, R.id.cv_upgrade_header, "field 'mCvUpgradeHeader'", CardView.class);
    // The layout must contain a ClassicsFooter with this id; without it the whole binding fails in
    // the constructor.
    target.mFooter = Utils.findRequiredViewAsType(source, R.id.classicsFooter, "field 'mFooter'", ClassicsFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectDeviceUpgradeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlDeviceType = null;
    target.mTvDeviceType = null;
    target.mCbSelectAll = null;
    target.mTvAllSelect = null;
    target.mRefreshLayout = null;
    target.mRvProjectDevices = null;
    target.mIvEmpty = null;
    target.mCvUpgradeHeader = null;
    target.mFooter = null;
  }
}
