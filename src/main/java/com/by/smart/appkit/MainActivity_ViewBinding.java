/*
 * Butter Knife view binder for MainActivity. The constructor looks up each required view by id
 * under a root view and assigns it to the activity's fields, and unbind clears those fields again.
 * The one-argument constructor uses the window's decor view as its root, so the activity's layout
 * must already be set. unbind may run once per binding; a second call throws
 * IllegalStateException.
 */
package com.by.smart.appkit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null and checks it to detect a repeated call.
     */
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity mainActivity) {
        this(mainActivity, mainActivity.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        this.target = mainActivity;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given class.
        // The quoted text names the field in that error.
        mainActivity.mLlEmptyTip = Utils.findRequiredViewAsType(view, R.id.ll_empty_tip, "field 'mLlEmptyTip'", LinearLayout.class);
        mainActivity.mTvEmpty = Utils.findRequiredViewAsType(view, R.id.tv_empty_view, "field 'mTvEmpty'", TextView.class);
        mainActivity.mLlFilter = Utils.findRequiredViewAsType(view, R.id.ll_dropdown, "field 'mLlFilter'", LinearLayout.class);
        mainActivity.mTvHouseType = Utils.findRequiredViewAsType(view, R.id.tv_house_type_name, "field 'mTvHouseType'", TextView.class);
        mainActivity.mRlChangeHouseType = Utils.findRequiredViewAsType(view, R.id.rl_house_type, "field 'mRlChangeHouseType'", RelativeLayout.class);
        mainActivity.mSearchView = Utils.findRequiredViewAsType(view, R.id.sv_search_room, "field 'mSearchView'", SearchView.class);
        mainActivity.build_unit_floor_name = Utils.findRequiredViewAsType(view, R.id.floor_unit_room_name, "field 'build_unit_floor_name'", TextView.class);
        mainActivity.mRefreshLayout = Utils.findRequiredViewAsType(view, R.id.room_refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
        mainActivity.mChangeFloor = Utils.findRequiredViewAsType(view, R.id.rl_floor_info, "field 'mChangeFloor'", RelativeLayout.class);
        mainActivity.mRvRoom = Utils.findRequiredViewAsType(view, R.id.rv_room_list, "field 'mRvRoom'", RecyclerView.class);
        mainActivity.mRlQingEditHouseType = Utils.findRequiredViewAsType(view, R.id.rl_edit_qing_house_type, "field 'mRlQingEditHouseType'", RelativeLayout.class);
        mainActivity.mRlQingEditBg = Utils.findRequiredViewAsType(view, R.id.rl_edit_qing_bg, "field 'mRlQingEditBg'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity mainActivity = this.target;
        if (mainActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the binding stops referring to the activity even while the
        // views are being released.
        this.target = null;
        // Nulling each bound field drops the activity's references to views from the old layout.
        mainActivity.mLlEmptyTip = null;
        mainActivity.mTvEmpty = null;
        mainActivity.mLlFilter = null;
        mainActivity.mTvHouseType = null;
        mainActivity.mRlChangeHouseType = null;
        mainActivity.mSearchView = null;
        mainActivity.build_unit_floor_name = null;
        mainActivity.mRefreshLayout = null;
        mainActivity.mChangeFloor = null;
        mainActivity.mRvRoom = null;
        mainActivity.mRlQingEditHouseType = null;
        mainActivity.mRlQingEditBg = null;
    }
}
