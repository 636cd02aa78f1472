/*
 * Binds ConfirmIrCodeActivity's single list view, rv_choose_type, into mRecyclerView and clears it
 * on unbind, which throws if called twice.
 */
package com.by.smart.appkit.privated;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ConfirmIrCodeActivity_ViewBinding implements Unbinder {
    private ConfirmIrCodeActivity target;

    @UiThread
    public ConfirmIrCodeActivity_ViewBinding(ConfirmIrCodeActivity target) {
        // Without an explicit root view, the search covers the activity's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ConfirmIrCodeActivity_ViewBinding(ConfirmIrCodeActivity target, View source) {
        this.target = target;

        // Throws at bind time if the layout lacks the id or the view is not a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_choose_type, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfirmIrCodeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
