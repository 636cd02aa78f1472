/*
 * Connects LocalLinkPatrolFragment to six views of its layout: the list, the sync button, the
 * refresh container, the empty-state image and two containers. The constructor assigns them from
 * the given root view, and unbind clears the same six fields.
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

public class LocalLinkPatrolFragment_ViewBinding implements Unbinder {
    private LocalLinkPatrolFragment target;

    @UiThread
    public LocalLinkPatrolFragment_ViewBinding(LocalLinkPatrolFragment target, View source) {
        this.target = target;

        // Every lookup is required, so the fragment's layout must contain all six ids or
        // construction throws.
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
        LocalLinkPatrolFragment target = this.target;
        // The target is cleared first, so a repeated unbind sees null and throws instead of
        // clearing twice.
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
