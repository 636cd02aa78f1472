/*
 * Finds the holder's title and value TextViews by id in the source view and stores them in its
 * fields. unbind clears them and can run only once.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DefaultViewHolder_ViewBinding implements Unbinder {
    private DefaultViewHolder target;

    @UiThread
    public DefaultViewHolder_ViewBinding(DefaultViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view is not a TextView, and
        // names the field in the message.
        target.propTitle = Utils.findRequiredViewAsType(source, R.id.default_item_title, "field 'propTitle'", TextView.class);
        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_default_value, "field 'propValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DefaultViewHolder target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.propTitle = null;
        target.propValue = null;
    }
}
