/*
 * Connects SwitchViewHolder's three view fields to the views in an inflated row, and clears them
 * again on unbind.
 */
package com.by.smart.appkit.qinlian.info.holder;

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

        // Each lookup throws if the id is absent from the row or the view has a different type, so
        // the layout must contain all three views.
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_switch_title, "field 'title'", TextView.class);
        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_switch_prop_value, "field 'propValue'", TextView.class);
        target.switchButton = Utils.findRequiredViewAsType(source, R.id.sb_button, "field 'switchButton'", SwitchButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SwitchViewHolder target = this.target;
        // unbind works only once. A second call throws, and after the first call the holder's
        // three fields are null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.propValue = null;
        target.switchButton = null;
    }
}
