/*
 * Connects a QingActionAcPropAdapter.ViewHolder to its row layout. The constructor looks up the
 * name text, the split line and the nested list by id and assigns them to the holder's fields, and
 * unbind clears them again. Each lookup requires its view to exist, so a layout missing one of
 * these ids fails when the holder is bound.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingActionAcPropAdapter$ViewHolder_ViewBinding implements Unbinder {
    private QingActionAcPropAdapter.ViewHolder target;

    @UiThread
    public QingActionAcPropAdapter$ViewHolder_ViewBinding(QingActionAcPropAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_qing_device_name, "field 'tvName'", TextView.class);
        target.splitLine = Utils.findRequiredView(source, R.id.view_split_line, "field 'splitLine'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_action_group_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingActionAcPropAdapter.ViewHolder target = this.target;
        // A second unbind call fails here because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.splitLine = null;
        target.mRecyclerView = null;
    }
}
