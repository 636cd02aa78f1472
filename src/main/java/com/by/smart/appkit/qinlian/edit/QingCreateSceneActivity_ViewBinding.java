/*
 * Looks up the twelve views of QingCreateSceneActivity by id and assigns them to its fields, and
 * unbind sets every one of them back to null. The condition and action sections each get the same
 * four views: an empty-state layout, a create text, a tip text and a swipe list. The delete tip,
 * its dismiss icon, the save button and the quick-create text are bound alongside them. The
 * binding holds the activity until unbind, which may run only once.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class QingCreateSceneActivity_ViewBinding implements Unbinder {
  private QingCreateSceneActivity target;

  @UiThread
  public QingCreateSceneActivity_ViewBinding(QingCreateSceneActivity target) {
    // Searches the window's decor view, so it has to be called after the activity has set its
    // content view; otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QingCreateSceneActivity_ViewBinding(QingCreateSceneActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws an exception that names the field.
    target.mRlTipDelete = Utils.findRequiredViewAsType(source, R.id.rl_tip_delete, "field 'mRlTipDelete'", RelativeLayout.class);
    target.mIvTipDismiss = Utils.findRequiredViewAsType(source, R.id.iv_tip_dismiss, "field 'mIvTipDismiss'", ImageView.class);
    target.mRlEmptyCondition = Utils.findRequiredViewAsType(source, R.id.rl_empty_condition, "field 'mRlEmptyCondition'", RelativeLayout.class);
    target.mTvCreateCondition = Utils.findRequiredViewAsType(source, R.id.tv_create_scene_condition, "field 'mTvCreateCondition'", TextView.class);
    target.mTvTipCondition = Utils.findRequiredViewAsType(source, R.id.tv_tip_add_condition, "field 'mTvTipCondition'", TextView.class);
    target.mRvCondition = Utils.findRequiredViewAsType(source, R.id.rv_condition_scene_list, "field 'mRvCondition'", SwipeRecyclerView.class);
    target.mRlEmptyAction = Utils.findRequiredViewAsType(source, R.id.rl_empty_action, "field 'mRlEmptyAction'", RelativeLayout.class);
    target.mTvCreateAction = Utils.findRequiredViewAsType(source, R.id.tv_create_scene_action, "field 'mTvCreateAction'", TextView.class);
    target.mTvTipAction = Utils.findRequiredViewAsType(source, R.id.tv_tip_add_action, "field 'mTvTipAction'", TextView.class);
    target.mRvAction = Utils.findRequiredViewAsType(source, R.id.rv_action_scene_list, "field 'mRvAction'", SwipeRecyclerView.class);
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_scene, "field 'mBtnSave'", Button.class);
    target.mTvQuickCreate = Utils.findRequiredViewAsType(source, R.id.tv_quick_create, "field 'mTvQuickCreate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingCreateSceneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind fail the check above.
    this.target = null;

    // Dropping these references stops the activity fields from holding on to the released view
    // hierarchy.
    target.mRlTipDelete = null;
    target.mIvTipDismiss = null;
    target.mRlEmptyCondition = null;
    target.mTvCreateCondition = null;
    target.mTvTipCondition = null;
    target.mRvCondition = null;
    target.mRlEmptyAction = null;
    target.mTvCreateAction = null;
    target.mTvTipAction = null;
    target.mRvAction = null;
    target.mBtnSave = null;
    target.mTvQuickCreate = null;
  }
}
