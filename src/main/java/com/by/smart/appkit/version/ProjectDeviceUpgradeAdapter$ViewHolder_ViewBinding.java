/*
 * Binds the five views of a ProjectDeviceUpgradeAdapter row holder by their resource ids when it
 * is built, and clears them again on unbind. The constructor fills the holder's fields from the
 * row view. unbind nulls them and may run only once for each binding object.
 */
package com.by.smart.appkit.version;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ProjectDeviceUpgradeAdapter$ViewHolder_ViewBinding implements Unbinder {

    /**
     * The holder whose fields were filled; set to null by the first unbind, which is how a
     * repeated unbind is detected.
     */
    private ProjectDeviceUpgradeAdapter.ViewHolder target;

    @UiThread
    public ProjectDeviceUpgradeAdapter$ViewHolder_ViewBinding(
            ProjectDeviceUpgradeAdapter.ViewHolder target, View view) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the row layout or the view is not
        // of the given class; the quoted field name is used in that error message.
        target.ivCheck = Utils.findRequiredViewAsType(view, R.id.iv_check_icon, "field 'ivCheck'", ImageView.class);
        target.tvRoomNo = Utils.findRequiredViewAsType(view, R.id.tv_room_no, "field 'tvRoomNo'", TextView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(view, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.tvCurrentVersion = Utils
                .findRequiredViewAsType(view, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
        target.tvLatestVersion = Utils.findRequiredViewAsType(view, R.id.tv_latest_version, "field 'tvLatestVersion'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectDeviceUpgradeAdapter.ViewHolder target = this.target;
        // Clearing target before the fields means a second unbind fails here instead of silently
        // nulling an already cleared holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCheck = null;
        target.tvRoomNo = null;
        target.tvDeviceName = null;
        target.tvCurrentVersion = null;
        target.tvLatestVersion = null;
    }
}
