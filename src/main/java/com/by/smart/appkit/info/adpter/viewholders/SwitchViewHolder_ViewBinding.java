/*
 * Connects a SwitchViewHolder to its row layout by looking up the title, the description label and
 * the switch by id in the source view and storing them in the holder's fields. unbind clears the
 * three fields and releases the holder.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.kyleduo.switchbutton.SwitchButton;

public class SwitchViewHolder_ViewBinding implements Unbinder {
    private SwitchViewHolder target;

    @UiThread
    public SwitchViewHolder_ViewBinding(SwitchViewHolder target, View source) {
        this.target = target;

        // Each lookup throws with the field's name in the message if the id is missing or the view
        // has a different type.
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_switch_title, "field 'title'", TextView.class);
        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_switch_prop_value, "field 'propValue'", TextView.class);
        target.switchButton = Utils.findRequiredViewAsType(source, R.id.sb_button, "field 'switchButton'", SwitchButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SwitchViewHolder target = this.target;
        // target is nulled on the first unbind, so calling unbind twice throws instead of silently
        // doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.propValue = null;
        target.switchButton = null;
    }
}
