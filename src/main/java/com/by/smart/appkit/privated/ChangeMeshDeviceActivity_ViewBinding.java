/*
 * Looks up the retry button and five step text views of ChangeMeshDeviceActivity by resource id
 * and stores them in the activity's fields, then nulls those fields on unbind. Binding from the
 * one-argument constructor searches the whole window decor view.
 */
package com.by.smart.appkit.privated;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ChangeMeshDeviceActivity_ViewBinding implements Unbinder {
    /**
     * Set from construction until unbind; unbind uses it to refuse a second call.
     */
    private ChangeMeshDeviceActivity target;

    @UiThread
    public ChangeMeshDeviceActivity_ViewBinding(ChangeMeshDeviceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChangeMeshDeviceActivity_ViewBinding(ChangeMeshDeviceActivity target, View source) {
        this.target = target;

        target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
        // Field names differ from the ids here: mTvDeviceConnect takes tv_connect_mesh and
        // mTvCreateElement takes tv_new_mesh.
        target.mTvDeviceConnect = Utils.findRequiredViewAsType(source, R.id.tv_connect_mesh, "field 'mTvDeviceConnect'", TextView.class);
        target.mTvCreateElement = Utils.findRequiredViewAsType(source, R.id.tv_new_mesh, "field 'mTvCreateElement'", TextView.class);
        target.mTvConnectGw = Utils.findRequiredViewAsType(source, R.id.tv_connect_gw, "field 'mTvConnectGw'", TextView.class);
        target.mTvTransferData = Utils.findRequiredViewAsType(source, R.id.tv_transfer_data, "field 'mTvTransferData'", TextView.class);
        target.mTvUploadServer = Utils.findRequiredViewAsType(source, R.id.tv_upload_server, "field 'mTvUploadServer'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeMeshDeviceActivity target = this.target;
        // The reference is cleared before the fields are nulled, so any later unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnRetry = null;
        target.mTvDeviceConnect = null;
        target.mTvCreateElement = null;
        target.mTvConnectGw = null;
        target.mTvTransferData = null;
        target.mTvUploadServer = null;
    }
}
