/*
 * Binds the activity's mRecyclerView field to the rv_remote_device view when constructed and sets
 * it back to null on unbind.
 */
package com.by.smart.appkit.info;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class RemoteDeviceInfoActivity_ViewBinding implements Unbinder {
    private RemoteDeviceInfoActivity target;

    @UiThread
    public RemoteDeviceInfoActivity_ViewBinding(RemoteDeviceInfoActivity target) {
        // Uses the window's decor view as the root so the lookup covers the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RemoteDeviceInfoActivity_ViewBinding(RemoteDeviceInfoActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_remote_device, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoteDeviceInfoActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
