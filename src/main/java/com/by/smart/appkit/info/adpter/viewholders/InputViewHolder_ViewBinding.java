/*
 * Connects InputViewHolder to its layout. The constructor looks up the title, value and subtitle
 * views in source by id, requiring each to be a TextView, and assigns them to the holder's fields.
 * unbind clears those fields and the stored target, so a second call throws IllegalStateException.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class InputViewHolder_ViewBinding implements Unbinder {
    private InputViewHolder target;

    @UiThread
    public InputViewHolder_ViewBinding(InputViewHolder target, View source) {
        this.target = target;

        target.tvMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvMainTitle'", TextView.class);
        target.tvCurrentValue = Utils.findRequiredViewAsType(source, R.id.tv_input_prop, "field 'tvCurrentValue'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InputViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMainTitle = null;
        target.tvCurrentValue = null;
        target.tvSubTitle = null;
    }
}
