/*
 * Connects a ResetSwitchViewHolder to its row layout. The constructor looks up the value label and
 * the switch by id in the source view and stores them in the holder's package-visible fields;
 * unbind later sets those fields to null.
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

public class ResetSwitchViewHolder_ViewBinding implements Unbinder {
    private ResetSwitchViewHolder target;

    @UiThread
    public ResetSwitchViewHolder_ViewBinding(ResetSwitchViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is absent or the
        // view has another type, so a layout mismatch surfaces at construction.
        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_reset_switch_value, "field 'propValue'", TextView.class);
        target.switchReset = Utils.findRequiredViewAsType(source, R.id.sb_reset, "field 'switchReset'", SwitchButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ResetSwitchViewHolder target = this.target;
        // A second unbind finds the target already cleared and throws, so each binding can be
        // released only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.propValue = null;
        target.switchReset = null;
    }
}
