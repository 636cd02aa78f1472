/*
 * Looks up the sub-name TextView in a row of QingAddConditionSubAdapter and assigns it to the
 * holder's tvSubName; unbind clears it. A second unbind throws IllegalStateException.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingAddConditionSubAdapter$ViewHolder_ViewBinding implements Unbinder {
    private QingAddConditionSubAdapter.ViewHolder target;

    @UiThread
    public QingAddConditionSubAdapter$ViewHolder_ViewBinding(QingAddConditionSubAdapter.ViewHolder target, View source) {
        this.target = target;

        // Fails at bind time if the row layout lacks this id or it is not a TextView.
        target.tvSubName = Utils.findRequiredViewAsType(source, R.id.tv_qing_condition_sub_name,
                "field 'tvSubName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingAddConditionSubAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any repeated unbind throw.
        this.target = null;

        target.tvSubName = null;
    }
}
