/*
 * Binds the air-conditioner row's icon, name, split line and nested list from the row's root view
 * into the holder's fields, and unbind sets them back to null. Each lookup throws if its id is
 * missing from the layout.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class AirConditionViewHolder_ViewBinding implements Unbinder {
    private AirConditionViewHolder target;

    @UiThread
    public AirConditionViewHolder_ViewBinding(AirConditionViewHolder target, View source) {
        this.target = target;

        target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.iv_qing_device_icon, "field 'mDeviceIcon'", ImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_qing_device_name, "field 'mTvName'", TextView.class);
        // The split line is fetched as a plain View, so no type check is needed for it.
        target.mSplitLine = Utils.findRequiredView(source, R.id.view_split_line, "field 'mSplitLine'");
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_action_list, "field 'mRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AirConditionViewHolder target = this.target;
        // Clearing target first means a repeated unbind throws instead of running the field resets
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDeviceIcon = null;
        target.mTvName = null;
        target.mSplitLine = null;
        target.mRv = null;
    }
}
