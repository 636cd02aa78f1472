/*
 * Binds the switch-panel row. The constructor finds its seven views in the root view and stores
 * them in the holder's fields. unbind sets them all back to null.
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

public class SwitchPanelViewHolder_ViewBinding implements Unbinder {
    private SwitchPanelViewHolder target;

    @UiThread
    public SwitchPanelViewHolder_ViewBinding(SwitchPanelViewHolder target, View source) {
        this.target = target;

        // Each typed lookup throws if the id is missing or holds another view type, naming the
        // field in the message.
        target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.iv_qing_switch_icon, "field 'mDeviceIcon'", ImageView.class);
        target.mTvPanelName = Utils.findRequiredViewAsType(source, R.id.tv_qing_switch_name, "field 'mTvPanelName'", TextView.class);
        target.mTvEditName = Utils.findRequiredViewAsType(source, R.id.tv_edit_panel_name, "field 'mTvEditName'", TextView.class);
        target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_arrow_right, "field 'mIvRight'", ImageView.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_switch_panel, "field 'mRv'", RecyclerView.class);
        // The divider is kept as a plain View, so it is found without a type check.
        target.mLine = Utils.findRequiredView(source, R.id.view_line, "field 'mLine'");
        target.mTvBkLight = Utils.findRequiredViewAsType(source, R.id.tv_bk_light, "field 'mTvBkLight'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SwitchPanelViewHolder target = this.target;
        // Unbind works once; the target is nulled before the fields, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDeviceIcon = null;
        target.mTvPanelName = null;
        target.mTvEditName = null;
        target.mIvRight = null;
        target.mRv = null;
        target.mLine = null;
        target.mTvBkLight = null;
    }
}
