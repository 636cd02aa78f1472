/*
 * Fills the fragment's six view fields from a root view by id, and clears them again on unbind.
 * ButterKnife.bind in the fragment's onCreateView builds this object, and the fragment keeps it as
 * its Unbinder and calls unbind in onDestroyView. Unbind works once per binding; a second call
 * throws.
 */
package com.by.smart.appkit.patrol;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class LightMapPatrolFragment_ViewBinding implements Unbinder {
  private LightMapPatrolFragment target;

  @UiThread
  public LightMapPatrolFragment_ViewBinding(LightMapPatrolFragment target, View source) {
    this.target = target;

    // The quoted field name goes into the exception thrown when a required id is missing or holds
    // a view of another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_locallink_patrol_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.btn_sync_patrol, "field 'mBtnSend'", Button.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.patrol_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
    target.mLlItemTitle = Utils.findRequiredViewAsType(source, R.id.ll_patrol_content, "field 'mLlItemTitle'", LinearLayout.class);
    target.mRlSync = Utils.findRequiredViewAsType(source, R.id.rl_sync_patrol, "field 'mRlSync'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LightMapPatrolFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above and throw.
    this.target = null;

    // After this the fragment's view fields are null, so no fragment code may touch them once
    // onDestroyView has run.
    target.mRecyclerView = null;
    target.mBtnSend = null;
    target.mRefreshLayout = null;
    target.mIvEmpty = null;
    target.mLlItemTitle = null;
    target.mRlSync = null;
  }
}
