/*
 * Binds the activity's five views by id, searching from its decor view or from a given root, and
 * writes them into the annotated fields. unbind sets the fields back to null and can succeed only
 * once.
 */
package com.by.smart.appkit.privated;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class SelectIrCodeActivity_ViewBinding implements Unbinder {
    private SelectIrCodeActivity target;

    @UiThread
    public SelectIrCodeActivity_ViewBinding(SelectIrCodeActivity target) {
        // Uses the window's decor view as the root, so the ids are searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectIrCodeActivity_ViewBinding(SelectIrCodeActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view is missing or has the wrong type, naming the
        // field in the message.
        target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_ir_type, "field 'mTvType'", TextView.class);
        target.mRlBrand = Utils.findRequiredViewAsType(source, R.id.rl_brand, "field 'mRlBrand'", RelativeLayout.class);
        target.mTvBrand = Utils.findRequiredViewAsType(source, R.id.tv_ir_brand, "field 'mTvBrand'", TextView.class);
        target.mRlKfid = Utils.findRequiredViewAsType(source, R.id.rl_kfid, "field 'mRlKfid'", RelativeLayout.class);
        target.mTvKfid = Utils.findRequiredViewAsType(source, R.id.tv_ir_kifd, "field 'mTvKfid'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectIrCodeActivity target = this.target;
        // Clearing target makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvType = null;
        target.mRlBrand = null;
        target.mTvBrand = null;
        target.mRlKfid = null;
        target.mTvKfid = null;
    }
}
