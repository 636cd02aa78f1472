/*
 * Assigns the holder's title, current-value, max and min text views and its SeekBar from source by
 * id. Each lookup requires a view of the given type, so a layout missing one of these ids cannot
 * be bound. unbind nulls all five fields and the stored target. Calling unbind again throws
 * IllegalStateException, since the target is already null.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ProgressViewHolder_ViewBinding implements Unbinder {
    private ProgressViewHolder target;

    @UiThread
    public ProgressViewHolder_ViewBinding(ProgressViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'title'", TextView.class);
        target.tvCurrentValue = Utils.findRequiredViewAsType(source, R.id.tv_current_value, "field 'tvCurrentValue'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.sb_info_progress, "field 'seekBar'", SeekBar.class);
        target.tvMaxValue = Utils.findRequiredViewAsType(source, R.id.tv_progress_max, "field 'tvMaxValue'", TextView.class);
        target.tvMinValue = Utils.findRequiredViewAsType(source, R.id.tv_progress_min, "field 'tvMinValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProgressViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.tvCurrentValue = null;
        target.seekBar = null;
        target.tvMaxValue = null;
        target.tvMinValue = null;
    }
}
