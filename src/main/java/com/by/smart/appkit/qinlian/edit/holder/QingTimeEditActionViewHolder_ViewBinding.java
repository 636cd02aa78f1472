/*
 * Binds a timed-action row. The constructor finds the name label, area label and row container in
 * the given root view and writes them into the holder's fields. unbind sets those fields back to
 * null, so the holder drops its view references.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingTimeEditActionViewHolder_ViewBinding implements Unbinder {
    private QingTimeEditActionViewHolder target;

    @UiThread
    public QingTimeEditActionViewHolder_ViewBinding(QingTimeEditActionViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type; the quoted text
        // names the field in that error.
        target.tvActionName = Utils.findRequiredViewAsType(source, R.id.tv_qing_action_name, "field 'tvActionName'", TextView.class);
        target.tvActionAreaName = Utils.findRequiredViewAsType(source, R.id.tv_qing_action_area, "field 'tvActionAreaName'", TextView.class);
        target.llActionItem = Utils.findRequiredViewAsType(source, R.id.ll_one_scene_edit_action, "field 'llActionItem'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingTimeEditActionViewHolder target = this.target;
        // A null target means unbind already ran, so a second call fails instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvActionName = null;
        target.tvActionAreaName = null;
        target.llActionItem = null;
    }
}
