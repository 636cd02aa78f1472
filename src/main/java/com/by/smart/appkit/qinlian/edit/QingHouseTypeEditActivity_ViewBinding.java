/*
 * Binds three views of the activity's layout, the refresh layout, the device list and the create
 * area, into the activity's fields, and unbind sets them back to null. The one-argument
 * constructor searches the window's decor view, while the two-argument form accepts any root view.
 * Each lookup throws if its id is missing or the view has another type, naming the field in the
 * message.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class QingHouseTypeEditActivity_ViewBinding implements Unbinder {
    private QingHouseTypeEditActivity target;

    @UiThread
    public QingHouseTypeEditActivity_ViewBinding(QingHouseTypeEditActivity target) {
        // Searching from the decor view needs the activity's content to be set already, or the
        // required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QingHouseTypeEditActivity_ViewBinding(QingHouseTypeEditActivity target, View source) {
        this.target = target;

        // Each field is typed by its class argument, so a layout change to another view type fails
        // here at bind time rather than later.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.qing_edit_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ql_device_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mRlCreate = Utils.findRequiredViewAsType(source, R.id.rl_create_scene, "field 'mRlCreate'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QingHouseTypeEditActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of quietly
        // nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mRlCreate = null;
    }
}
