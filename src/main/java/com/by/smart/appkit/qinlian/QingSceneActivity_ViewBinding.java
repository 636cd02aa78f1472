/*
 * Binds twelve views of the QingSceneActivity screen: the device MAC, version and full-name texts,
 * the two send buttons, the refresh layout, the condition and execute title rows with their
 * RecyclerViews, and the empty-state text. The constructor stores each found view in the
 * activity's field; unbind nulls all of them and then the target. Every id is required, so a
 * missing view or one of a different type fails binding.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class QingSceneActivity_ViewBinding implements Unbinder {
  private QingSceneActivity target;

  @UiThread
  public QingSceneActivity_ViewBinding(QingSceneActivity target) {
    // Searches the window's decor view, which holds these ids only once the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingSceneActivity_ViewBinding(QingSceneActivity target, View source) {
    this.target = target;

    target.mTvDeviceMac = Utils.findRequiredViewAsType(source, R.id.tv_device_mac, "field 'mTvDeviceMac'", TextView.class);
    target.mBtnSendAll = Utils.findRequiredViewAsType(source, R.id.btn_send_all, "field 'mBtnSendAll'", Button.class);
    target.mBtnSendLeft = Utils.findRequiredViewAsType(source, R.id.btn_send_left, "field 'mBtnSendLeft'", Button.class);
    // The view under this id is cast to the RefreshLayout interface, so the layout must use a
    // class that implements it.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ss_qing_list, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRlConditionTitle = Utils.findRequiredViewAsType(source, R.id.rl_condition_title, "field 'mRlConditionTitle'", RelativeLayout.class);
    // The condition and execute sections each pair a title row with a list; both pairs are bound
    // here and released together in unbind.
    target.mConditionRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_condition_scene_list, "field 'mConditionRecyclerView'", RecyclerView.class);
    target.mRlExecuteTitle = Utils.findRequiredViewAsType(source, R.id.rl_execute_title, "field 'mRlExecuteTitle'", RelativeLayout.class);
    target.mExecuteRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_execute_scene_list, "field 'mExecuteRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_scene_view, "field 'mEmptyView'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_device_ver, "field 'mTvVersion'", TextView.class);
    target.mRlVersion = Utils.findRequiredViewAsType(source, R.id.rl_fw_version, "field 'mRlVersion'", RelativeLayout.class);
    target.mTvFullName = Utils.findRequiredViewAsType(source, R.id.tv_full_name, "field 'mTvFullName'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    QingSceneActivity target = this.target;
    // A second unbind finds a null target and throws instead of silently returning.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvDeviceMac = null;
    target.mBtnSendAll = null;
    target.mBtnSendLeft = null;
    target.mRefreshLayout = null;
    target.mRlConditionTitle = null;
    target.mConditionRecyclerView = null;
    target.mRlExecuteTitle = null;
    target.mExecuteRecyclerView = null;
    target.mEmptyView = null;
    target.mTvVersion = null;
    target.mRlVersion = null;
    target.mTvFullName = null;

    this.target = null;
  }
}
