/*
 * Binds the three views of a switch-panel row holder by looking them up in the inflated row view,
 * and later clears them. The constructor must run first, and unbind may only be called once.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingEditSwitchPanelAdapter$ViewHolder_ViewBinding implements Unbinder {
    private QingEditSwitchPanelAdapter.ViewHolder target;

    @UiThread
    public QingEditSwitchPanelAdapter$ViewHolder_ViewBinding(QingEditSwitchPanelAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the row layout or the view has a different
        // type, so a layout change fails when the holder is created.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_switch_name, "field 'tvName'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_scene_prop, "field 'mRecyclerView'", RecyclerView.class);
        target.mRelayPropRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_scene_relay_prop, "field 'mRelayPropRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingEditSwitchPanelAdapter.ViewHolder target = this.target;
        // A second unbind throws here rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.mRecyclerView = null;
        target.mRelayPropRecyclerView = null;
    }
}
