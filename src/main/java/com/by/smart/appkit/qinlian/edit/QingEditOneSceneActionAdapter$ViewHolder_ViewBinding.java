/*
 * Looks up the action row's name text, area text and item layout by id inside the row view and
 * stores them in the holder's fields; unbind nulls those fields again.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingEditOneSceneActionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingEditOneSceneActionAdapter.ViewHolder target;

  @UiThread
  public QingEditOneSceneActionAdapter$ViewHolder_ViewBinding(
      QingEditOneSceneActionAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name in its message if the id is missing or the
    // view is of another type.
    target.tvActionName = Utils.findRequiredViewAsType(source, R.id.tv_qing_action_name, "field 'tvActionName'", TextView.class);
    target.tvActionAreaName = Utils.findRequiredViewAsType(source, R.id.tv_qing_action_area, "field 'tvActionAreaName'", TextView.class);
    target.llActionItem = Utils.findRequiredViewAsType(source, R.id.ll_one_scene_edit_action, "field 'llActionItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingEditOneSceneActionAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvActionName = null;
    target.tvActionAreaName = null;
    target.llActionItem = null;
  }
}
