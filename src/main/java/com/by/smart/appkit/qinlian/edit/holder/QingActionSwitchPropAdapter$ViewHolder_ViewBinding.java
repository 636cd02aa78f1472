/*
 * Connects a QingActionSwitchPropAdapter.ViewHolder to its row layout by looking up the action
 * name text and the type dot image by id; unbind clears those fields. A missing id makes the
 * lookup fail when the holder is created.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingActionSwitchPropAdapter$ViewHolder_ViewBinding implements Unbinder {
    private QingActionSwitchPropAdapter.ViewHolder target;

    @UiThread
    public QingActionSwitchPropAdapter$ViewHolder_ViewBinding(QingActionSwitchPropAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_action_name, "field 'tvName'", TextView.class);
        target.ivTypeDot = Utils.findRequiredViewAsType(source, R.id.iv_type_dot, "field 'ivTypeDot'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingActionSwitchPropAdapter.ViewHolder target = this.target;
        // Unbinding twice fails here since the first call nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.ivTypeDot = null;
    }
}
