/*
 * Looks up the RecyclerView and the empty-state TextView by id and assigns them to the activity's
 * fields; unbind sets both back to null. A second unbind throws IllegalStateException.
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

public class QingAddConditionActivity_ViewBinding implements Unbinder {
    private QingAddConditionActivity target;

    @UiThread
    public QingAddConditionActivity_ViewBinding(QingAddConditionActivity target) {
        // With no root given, the window's decor view is the root searched for the ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QingAddConditionActivity_ViewBinding(QingAddConditionActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the layout lacks the id or the view is of another type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ql_condition_device_list,
                "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_scene_view,
                "field 'mEmptyView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingAddConditionActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so any later unbind call hits the exception above.
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
