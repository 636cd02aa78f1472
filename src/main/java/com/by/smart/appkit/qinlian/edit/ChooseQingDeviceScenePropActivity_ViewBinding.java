/*
 * Binds the scene-property chooser activity's device name label, switch name label and property
 * list to views found in a source view, and clears them again on unbind. The one-argument
 * constructor uses the window's decor view as the source. Each lookup fails with an error naming
 * the field if the id is missing or the view has another type. unbind works once; a second call
 * throws.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ChooseQingDeviceScenePropActivity_ViewBinding implements Unbinder {
    private ChooseQingDeviceScenePropActivity target;

    @UiThread
    public ChooseQingDeviceScenePropActivity_ViewBinding(ChooseQingDeviceScenePropActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseQingDeviceScenePropActivity_ViewBinding(ChooseQingDeviceScenePropActivity target, View source) {
        this.target = target;

        target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_ql_device_name, "field \'mTvDeviceName\'", TextView.class);
        target.mTvSwitchName = Utils.findRequiredViewAsType(source, R.id.tv_ql_switch_name, "field \'mTvSwitchName\'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_scene_device_prop, "field \'mRecyclerView\'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseQingDeviceScenePropActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means any later unbind call hits the already-cleared
        // check above.
        this.target = null;

        target.mTvDeviceName = null;
        target.mTvSwitchName = null;
        target.mRecyclerView = null;
    }
}
