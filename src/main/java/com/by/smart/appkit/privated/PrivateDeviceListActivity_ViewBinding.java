/*
 * Binds the tab strip, view pager and refresh layout of PrivateDeviceListActivity by resource id
 * into its fields and nulls them on unbind. The one-argument constructor searches the window decor
 * view, and unbind throws once the bindings are already cleared.
 */
package com.by.smart.appkit.privated;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class PrivateDeviceListActivity_ViewBinding implements Unbinder {
    private PrivateDeviceListActivity target;

    @UiThread
    public PrivateDeviceListActivity_ViewBinding(PrivateDeviceListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PrivateDeviceListActivity_ViewBinding(PrivateDeviceListActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_Layout, "field 'mTabLayout'", SlidingTabLayout.class);
        target.mVp = Utils.findRequiredViewAsType(source, R.id.vp_area, "field 'mVp'", ViewPager.class);
        // The field is typed as the RefreshLayout interface, so the view found under
        // srl_refreshLayout must implement it or binding fails.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivateDeviceListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to these views after unbind.
        target.mTabLayout = null;
        target.mVp = null;
        target.mRefreshLayout = null;
    }
}
