/*
 * Looks up the condition row's name and area text views by id and stores them in the holder;
 * unbind nulls them and throws if it runs a second time.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingEditOneSceneConditionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingEditOneSceneConditionAdapter.ViewHolder target;

  @UiThread
  public QingEditOneSceneConditionAdapter$ViewHolder_ViewBinding(
      QingEditOneSceneConditionAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view has another
    // type.
    target.tvConditionName = Utils.findRequiredViewAsType(source, R.id.tv_qing_condition_name, "field 'tvConditionName'", TextView.class);
    target.tvConditionAreaName = Utils.findRequiredViewAsType(source, R.id.tv_qing_condition_area, "field 'tvConditionAreaName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingEditOneSceneConditionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConditionName = null;
    target.tvConditionAreaName = null;
  }
}
