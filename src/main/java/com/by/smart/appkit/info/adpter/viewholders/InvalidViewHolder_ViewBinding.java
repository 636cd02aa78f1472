/*
 * Assigns the holder's one text view from source by id, requiring a TextView. unbind nulls that
 * field and the stored target, so calling unbind a second time throws IllegalStateException.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class InvalidViewHolder_ViewBinding implements Unbinder {
    private InvalidViewHolder target;

    @UiThread
    public InvalidViewHolder_ViewBinding(InvalidViewHolder target, View source) {
        this.target = target;

        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_invalid_prop, "field 'propValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InvalidViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.propValue = null;
    }
}
