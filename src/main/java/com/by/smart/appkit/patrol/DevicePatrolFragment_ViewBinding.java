/*
 * Wires the six view fields of DevicePatrolFragment to views found by id under a source view, and
 * clears them again on unbind. The constructor fills the fields, and unbind nulls the same fields
 * and the stored target, so each binding can be unbound only once.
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

public class DevicePatrolFragment_ViewBinding implements Unbinder {
    private DevicePatrolFragment target;

    @UiThread
    public DevicePatrolFragment_ViewBinding(DevicePatrolFragment target, View source) {
        this.target = target;

        // Each lookup requires the id to exist under source and the view there to be of the given
        // class; the quoted field name labels the error when it fails.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_device_patrol_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.btn_sync_patrol, "field 'mBtnSend'", Button.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.patrol_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
        target.mLlItemTitle = Utils.findRequiredViewAsType(source, R.id.ll_patrol_content, "field 'mLlItemTitle'", LinearLayout.class);
        target.mRlSync = Utils.findRequiredViewAsType(source, R.id.rl_sync_patrol, "field 'mRlSync'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DevicePatrolFragment target = this.target;
        // A second unbind throws here because the first call set target to null.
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
