/*
 * Connects a TitlesViewHolder to its row layout by finding the main and sub title views by id in
 * the source view and storing them in the holder's fields. unbind clears both fields and the
 * stored holder.
 */
package com.by.smart.appkit.info.adpter.viewholders;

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

        // A missing id or a view of another type makes the lookup throw, naming the field.
        target.propTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'propTitle'", TextView.class);
        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'propValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TitlesViewHolder target = this.target;
        // Only the first unbind succeeds; later calls throw because target was nulled.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.propTitle = null;
        target.propValue = null;
    }
}
