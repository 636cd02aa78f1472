/*
 * Connects a PatrolCheckActivity to the views of its screen. The one-argument constructor searches
 * the window's decor view, so the content view must already be set. The two-argument form looks up
 * each view by id under the given root, checks its type and stores it in the matching activity
 * field. unbind sets every one of those fields to null and may run only once.
 */
package com.by.smart.appkit.patrol;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.flyco.tablayout.SlidingTabLayout;

/**
 *  巡检中界面
 */
public class PatrolCheckActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private PatrolCheckActivity target;

  @UiThread
  public PatrolCheckActivity_ViewBinding(PatrolCheckActivity target) {
    // The decor view is the root of the whole window, so views from any part of the activity
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatrolCheckActivity_ViewBinding(PatrolCheckActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in that error message.
    target.mRlFirst = Utils.findRequiredViewAsType(source, R.id.rl_first_info, "field 'mRlFirst'", RelativeLayout.class);
    target.mBtnPatrol = Utils.findRequiredViewAsType(source, R.id.btn_start_patrol, "field 'mBtnPatrol'", Button.class);
    target.mRlExist = Utils.findRequiredViewAsType(source, R.id.rl_exist_view, "field 'mRlExist'", RelativeLayout.class);
    target.mRlPatrolFailed = Utils.findRequiredViewAsType(source, R.id.rl_patrol_failed, "field 'mRlPatrolFailed'", RelativeLayout.class);
    target.mTvPatrolErrContent = Utils.findRequiredViewAsType(source, R.id.tv_error_content, "field 'mTvPatrolErrContent'", TextView.class);
    target.mBtnRetryPatrol = Utils.findRequiredViewAsType(source, R.id.btn_retry_patrol, "field 'mBtnRetryPatrol'", Button.class);
    target.mTvLastTime = Utils.findRequiredViewAsType(source, R.id.tv_polling_last_time, "field 'mTvLastTime'", TextView.class);
    target.mRl4GwStatus = Utils.findRequiredViewAsType(source, R.id.rl_4gw_status, "field 'mRl4GwStatus'", LinearLayout.class);
    target.mRvUiFile = Utils.findRequiredViewAsType(source, R.id.rv_ui_file, "field 'mRvUiFile'", RecyclerView.class);
    target.mRvScreenCheck = Utils.findRequiredViewAsType(source, R.id.rv_screen_check, "field 'mRvScreenCheck'", RecyclerView.class);
    target.mTab = Utils.findRequiredViewAsType(source, R.id.sl_polling_tab, "field 'mTab'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_polling_room, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatrolCheckActivity target = this.target;
    // A repeated unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity no longer holds references to any of the bound views.
    target.mRlFirst = null;
    target.mBtnPatrol = null;
    target.mRlExist = null;
    target.mRlPatrolFailed = null;
    target.mTvPatrolErrContent = null;
    target.mBtnRetryPatrol = null;
    target.mTvLastTime = null;
    target.mRl4GwStatus = null;
    target.mRvUiFile = null;
    target.mRvScreenCheck = null;
    target.mTab = null;
    target.mViewPager = null;
  }
}
