/*
 * Connects TitlesViewHolder's title and subtitle fields to the views in an inflated row, and
 * clears them on unbind.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class TitlesViewHolder_ViewBinding implements Unbinder {
    private TitlesViewHolder target;

    @UiThread
    public TitlesViewHolder_ViewBinding(TitlesViewHolder target, View source) {
        this.target = target;

        // Both lookups throw if the id is missing or the view is not a TextView.
        target.propTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'propTitle'", TextView.class);
        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'propValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TitlesViewHolder target = this.target;
        // A second unbind throws because target is already null. After the first call, both holder
        // fields are null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.propTitle = null;
        target.propValue = null;
    }
}
