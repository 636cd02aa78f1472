/*
 * Finds six required views by id in a SmartConnectActivity's layout and stores them in the
 * activity's fields, then sets those fields back to null on unbind. The one-argument constructor
 * searches from the window's decor view. unbind can succeed only once per binding.
 */
package com.by.smart.appkit.settingsModule;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class SmartConnectActivity_ViewBinding implements Unbinder {
    private SmartConnectActivity target;

    @UiThread
    public SmartConnectActivity_ViewBinding(SmartConnectActivity target) {
        // Searches the whole window, so the activity's content view must already be set before
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmartConnectActivity_ViewBinding(SmartConnectActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, and the
        // message names the field.
        target.mLlChooseAp = Utils.findRequiredViewAsType(source, R.id.ll_choose_ap, "field 'mLlChooseAp'", LinearLayout.class);
        target.apssid = Utils.findRequiredViewAsType(source, R.id.et_device_ssid, "field 'apssid'", EditText.class);
        target.mLlWorkWifi = Utils.findRequiredViewAsType(source, R.id.ll_work_wifi, "field 'mLlWorkWifi'", LinearLayout.class);
        target.workssid = Utils.findRequiredViewAsType(source, R.id.et_work_ssid, "field 'workssid'", EditText.class);
        target.workpwd = Utils.findRequiredViewAsType(source, R.id.et_work_pwd, "field 'workpwd'", EditText.class);
        target.connect_btn = Utils.findRequiredViewAsType(source, R.id.connect_btn, "field 'connect_btn'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SmartConnectActivity target = this.target;
        // A second unbind fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLlChooseAp = null;
        target.apssid = null;
        target.mLlWorkWifi = null;
        target.workssid = null;
        target.workpwd = null;
        target.connect_btn = null;
    }
}
