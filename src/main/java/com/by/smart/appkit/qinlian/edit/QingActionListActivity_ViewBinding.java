/*
 * Binds the action list activity's tip banner, its dismiss icon and the device list to views found
 * in a source view, and clears them on unbind. The one-argument constructor uses the window's
 * decor view as the source. Each lookup fails with an error naming the field when the id is absent
 * or of another type.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingActionListActivity_ViewBinding implements Unbinder {
    private QingActionListActivity target;

    @UiThread
    public QingActionListActivity_ViewBinding(QingActionListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QingActionListActivity_ViewBinding(QingActionListActivity target, View source) {
        this.target = target;

        target.mRlTip = Utils.findRequiredViewAsType(source, R.id.rl_tip_action, "field \'mRlTip\'", RelativeLayout.class);
        target.mIvTipDismiss = Utils.findRequiredViewAsType(source, R.id.iv_tip_dismiss, "field \'mIvTipDismiss\'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ql_device_list, "field \'mRecyclerView\'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingActionListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first means a repeated unbind call throws "Bindings already cleared."
        // instead of running twice.
        this.target = null;

        target.mRlTip = null;
        target.mIvTipDismiss = null;
        target.mRecyclerView = null;
    }
}
