/*
 * Binds the switch-action row. The constructor finds its icon, name label and action grid in the
 * root view and stores them in the holder. unbind nulls them and refuses to run twice.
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

public class SwitchActionViewHolder_ViewBinding implements Unbinder {
    private SwitchActionViewHolder target;

    @UiThread
    public SwitchActionViewHolder_ViewBinding(SwitchActionViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, naming the field
        // in the message.
        target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.iv_qing_switch_icon, "field 'mDeviceIcon'", ImageView.class);
        target.mTvPanelName = Utils.findRequiredViewAsType(source, R.id.tv_qing_switch_name, "field 'mTvPanelName'", TextView.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_switch_panel, "field 'mRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SwitchActionViewHolder target = this.target;
        // A null target means the bindings were already cleared, so a repeat unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDeviceIcon = null;
        target.mTvPanelName = null;
        target.mRv = null;
    }
}
