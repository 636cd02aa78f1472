/*
 * Connects the six view fields of a LocalScenePatrolFragment to their ids in the fragment's root
 * view: the patrol list, the sync button, a SmartRefreshLayout, an empty-state image and two
 * container layouts. unbind sets all six back to null, so the fragment must not touch them
 * afterwards, and a second unbind throws.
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

public class LocalScenePatrolFragment_ViewBinding implements Unbinder {
  private LocalScenePatrolFragment target;

  @UiThread
  public LocalScenePatrolFragment_ViewBinding(LocalScenePatrolFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view has a different type,
    // so the fragment never gets a partly bound set of fields.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_locallink_patrol_list, "field 'mRecyclerView'", RecyclerView.class);
    // mBtnSend is bound to btn_sync_patrol; the field name and the id differ, so search by id when
    // editing the layout.
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.btn_sync_patrol, "field 'mBtnSend'", Button.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.patrol_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
    // mLlItemTitle is bound to ll_patrol_content, not to a title id.
    target.mLlItemTitle = Utils.findRequiredViewAsType(source, R.id.ll_patrol_content, "field 'mLlItemTitle'", LinearLayout.class);
    target.mRlSync = Utils.findRequiredViewAsType(source, R.id.rl_sync_patrol, "field 'mRlSync'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalScenePatrolFragment target = this.target;
    // Clearing target first marks this binding as used, so any later unbind call throws instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnSend = null;
    target.mRefreshLayout = null;
    target.mIvEmpty = null;
    target.mLlItemTitle = null;
    target.mRlSync = null;
  }
}
