/*
 * Assigns the holder's title view and its grid RecyclerView from source by id, each lookup
 * requiring the given type. unbind nulls both fields and the stored target; a second call throws
 * IllegalStateException because the target is already null.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class MoreChooseOneViewHolder_ViewBinding implements Unbinder {
    private MoreChooseOneViewHolder target;

    @UiThread
    public MoreChooseOneViewHolder_ViewBinding(MoreChooseOneViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.tv_mode_title, "field 'title'", TextView.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_mode, "field 'mRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MoreChooseOneViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.mRv = null;
    }
}
