/*
 * Finds the three views the firmware holder writes, the name text, value text and arrow image, by
 * id in the source view and assigns them to its fields. unbind nulls those fields and the target,
 * and throws if it is called a second time.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class FirmwareViewHolder_ViewBinding implements Unbinder {
    private FirmwareViewHolder target;

    @UiThread
    public FirmwareViewHolder_ViewBinding(FirmwareViewHolder target, View source) {
        this.target = target;

        target.itemName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'itemName'", TextView.class);
        target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_version_code, "field 'propValue'", TextView.class);
        // The lookup fails unless the view with this id is an ImageView.
        target.actionRight = Utils.findRequiredViewAsType(source, R.id.iv_version_code, "field 'actionRight'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FirmwareViewHolder target = this.target;
        // target being null means unbind already ran.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields drops the holder's references to the views, so later writes through
        // them fail instead of reaching detached views.
        target.itemName = null;
        target.propValue = null;
        target.actionRight = null;
    }
}
