/*
 * Connects DevicesUpgradeSceneActivity to its layout by looking up four views by id under a root
 * view and assigning them to the activity's fields, then clearing those fields again in unbind.
 * The one-argument constructor uses the window's decor view as the root, so it only succeeds once
 * a content view holding these ids has been set. A missing id or a view of the wrong type makes
 * the lookup throw.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class DevicesUpgradeSceneActivity_ViewBinding implements Unbinder {
    private DevicesUpgradeSceneActivity target;

    @UiThread
    public DevicesUpgradeSceneActivity_ViewBinding(DevicesUpgradeSceneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DevicesUpgradeSceneActivity_ViewBinding(DevicesUpgradeSceneActivity target, View source) {
        this.target = target;

        target.mCvUpgradeHeader = Utils.findRequiredViewAsType(source, R.id.cv_upgrade_header, "field 'mCvUpgradeHeader'", CardView.class);
        target.mCbSelectSubAll = Utils.findRequiredViewAsType(source, R.id.cb_select_sub_all, "field 'mCbSelectSubAll'", CheckBox.class);
        target.mBtnUpgradeScene = Utils.findRequiredViewAsType(source, R.id.btn_upgrade_scene, "field 'mBtnUpgradeScene'", Button.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_ql_devices_scene, "field 'mRv'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DevicesUpgradeSceneActivity target = this.target;
        // A second unbind throws instead of silently doing nothing, because the first unbind set
        // target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCvUpgradeHeader = null;
        target.mCbSelectSubAll = null;
        target.mBtnUpgradeScene = null;
        target.mRv = null;
    }
}
