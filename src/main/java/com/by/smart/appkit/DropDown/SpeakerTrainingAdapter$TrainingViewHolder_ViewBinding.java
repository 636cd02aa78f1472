/*
 * Connects a SpeakerTrainingAdapter.TrainingViewHolder to its row views. The constructor looks up
 * the type icon, name text and status icon by id in the given view and stores them in the holder's
 * fields. unbind later clears those fields and the held target so the views can be released, and
 * it may run only once per binding.
 */
package com.by.smart.appkit.DropDown;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class SpeakerTrainingAdapter$TrainingViewHolder_ViewBinding implements Unbinder {
    private SpeakerTrainingAdapter.TrainingViewHolder target;

    @UiThread
    public SpeakerTrainingAdapter$TrainingViewHolder_ViewBinding(SpeakerTrainingAdapter.TrainingViewHolder target, View source) {
        this.target = target;
        target.ivType = Utils.findRequiredViewAsType(source, R.id.iv_Type, "field 'ivType'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SpeakerTrainingAdapter.TrainingViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivType = null;
        target.tvName = null;
        target.ivStatus = null;

    }
}
