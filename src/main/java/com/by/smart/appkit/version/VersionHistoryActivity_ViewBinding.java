/*
 * Connects the version-history screen's views to fields of VersionHistoryActivity and releases
 * them again. Among them are the app icon and version labels, the latest-version block with its
 * update button, the notes text and the history RecyclerView. Either constructor looks each view
 * up by id and assigns it. unbind nulls those fields once, and calling it again throws.
 */
package com.by.smart.appkit.version;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class VersionHistoryActivity_ViewBinding implements Unbinder {
  private VersionHistoryActivity target;

  @UiThread
  public VersionHistoryActivity_ViewBinding(VersionHistoryActivity target) {
    // Uses the window's decor view as the search root, so it must run after the activity has set
    // its content view; otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VersionHistoryActivity_ViewBinding(VersionHistoryActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the layout or the view has a different
    // class, naming the field in the message.
    target.mIvAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_icon, "field 'mIvAppIcon'", ImageView.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_current_version, "field 'mTvAppVersion'", TextView.class);
    target.mTvLatestTip = Utils.findRequiredViewAsType(source, R.id.tv_latest_tip, "field 'mTvLatestTip'", TextView.class);
    target.mRlLatest = Utils.findRequiredViewAsType(source, R.id.rl_new_version, "field 'mRlLatest'", LinearLayout.class);
    target.mBtnUpdate = Utils.findRequiredViewAsType(source, R.id.btn_update, "field 'mBtnUpdate'", Button.class);
    target.mTvLatestVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvLatestVersion'", TextView.class);
    target.mTvLatestTimeStamp = Utils.findRequiredViewAsType(source, R.id.tv_time_stamp, "field 'mTvLatestTimeStamp'", TextView.class);
    target.mTvPdf = Utils.findRequiredViewAsType(source, R.id.tv_func_action, "field 'mTvPdf'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'mTvContent'", TextView.class);
    // The split line is looked up as a plain View with no type check, since only View methods are
    // needed on it.
    target.mSplitLine = Utils.findRequiredView(source, R.id.version_split_line, "field 'mSplitLine'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_version_info, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionHistoryActivity target = this.target;
    // A second unbind finds the target already cleared and throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAppIcon = null;
    target.mTvAppVersion = null;
    target.mTvLatestTip = null;
    target.mRlLatest = null;
    target.mBtnUpdate = null;
    target.mTvLatestVersion = null;
    target.mTvLatestTimeStamp = null;
    target.mTvPdf = null;
    target.mTvContent = null;
    target.mSplitLine = null;
    target.mRecyclerView = null;
  }
}
