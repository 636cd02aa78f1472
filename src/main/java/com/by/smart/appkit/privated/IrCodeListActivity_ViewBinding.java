/*
 * Binds IrCodeListActivity's device list and empty-state image by resource id into mRvIrList and
 * mIvEmpty, and nulls both on unbind. The activity uses both fields in initView and
 * getRoomIrListSuccess, so they must be bound before those run.
 */
package com.by.smart.appkit.privated;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class IrCodeListActivity_ViewBinding implements Unbinder {
    private IrCodeListActivity target;

    @UiThread
    public IrCodeListActivity_ViewBinding(IrCodeListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IrCodeListActivity_ViewBinding(IrCodeListActivity target, View source) {
        this.target = target;

        target.mRvIrList = Utils.findRequiredViewAsType(source, R.id.rv_ir_device_list, "field 'mRvIrList'", RecyclerView.class);
        // Throws at bind time if the layout lacks the id or the view is not an ImageView.
        target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_ir_device_empty, "field 'mIvEmpty'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IrCodeListActivity target = this.target;
        // Only the first unbind succeeds; later calls throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvIrList = null;
        target.mIvEmpty = null;
    }
}
