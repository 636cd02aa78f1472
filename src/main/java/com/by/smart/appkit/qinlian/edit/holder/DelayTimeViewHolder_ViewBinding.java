/*
 * Binds the delay row's text view from the row's root view into the holder's field, and unbind
 * sets it back to null.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DelayTimeViewHolder_ViewBinding implements Unbinder {
    private DelayTimeViewHolder target;

    @UiThread
    public DelayTimeViewHolder_ViewBinding(DelayTimeViewHolder target, View source) {
        this.target = target;

        target.tvDelayTime = Utils.findRequiredViewAsType(source, R.id.tv_qing_delay_time, "field 'tvDelayTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DelayTimeViewHolder target = this.target;
        // Clearing target first means a repeated unbind throws instead of resetting the field
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDelayTime = null;
    }
}
