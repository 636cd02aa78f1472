/*
 * Connects a WifiListAdapter.WifiViewHolder to its row views. The constructor looks up the SSID
 * text, the selected-state icon and the password icon by id in the given view and stores them in
 * the holder. unbind later clears those fields and the held target, and it may run only once per
 * binding.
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

public class WifiListAdapter$WifiViewHolder_ViewBinding implements Unbinder {
    private WifiListAdapter.WifiViewHolder target;

    @UiThread
    public WifiListAdapter$WifiViewHolder_ViewBinding(WifiListAdapter.WifiViewHolder target, View source) {
        this.target = target;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_ssid_name, "field 'tvName'", TextView.class);
        target.ivSelectedState = Utils.findRequiredViewAsType(source, R.id.iv_selected_state, "field 'ivSelectedState'", ImageView.class);
        target.ivPwdStatus = Utils.findRequiredViewAsType(source, R.id.iv_pwd_state, "field 'ivPwdStatus'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WifiListAdapter.WifiViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvName = null;
        target.ivSelectedState = null;
        target.ivPwdStatus = null;

    }
}
