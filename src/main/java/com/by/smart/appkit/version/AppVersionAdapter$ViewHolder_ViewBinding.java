/*
 * Binds the four TextViews of an AppVersionAdapter.ViewHolder to the views with matching ids under
 * the item root, and sets them back to null on unbind.
 */
package com.by.smart.appkit.version;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class AppVersionAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AppVersionAdapter.ViewHolder target;

    @UiThread
    public AppVersionAdapter$ViewHolder_ViewBinding(AppVersionAdapter.ViewHolder target, View source) {
        this.target = target;

        // Throws if a view with this id is missing or is not a TextView; the quoted field name
        // appears in that error. tvFunPdf is bound to tv_func_action.
        target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
        target.tvTimeStamp = Utils.findRequiredViewAsType(source, R.id.tv_time_stamp, "field 'tvTimeStamp'", TextView.class);
        target.tvFunPdf = Utils.findRequiredViewAsType(source, R.id.tv_func_action, "field 'tvFunPdf'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'tvContent'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppVersionAdapter.ViewHolder target = this.target;
        // The target is cleared first, so a second unbind throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAppVersion = null;
        target.tvTimeStamp = null;
        target.tvFunPdf = null;
        target.tvContent = null;
    }
}
