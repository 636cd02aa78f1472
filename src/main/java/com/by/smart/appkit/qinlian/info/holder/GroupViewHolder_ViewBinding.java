/*
 * Looks up the title, arrow and nested list views of a GroupViewHolder row by id in the source
 * view and assigns them to the holder's fields. unbind clears those fields, and it can be called
 * only once per binding.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class GroupViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is non-null until unbind runs.
   */
  private GroupViewHolder target;

  @UiThread
  public GroupViewHolder_ViewBinding(GroupViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.propTitle = Utils.findRequiredViewAsType(source, R.id.group_item_title, "field 'propTitle'", TextView.class);
    target.mIvExpand = Utils.findRequiredViewAsType(source, R.id.iv_arrow_down, "field 'mIvExpand'", ImageView.class);
    target.mRvGroup = Utils.findRequiredViewAsType(source, R.id.rv_group_child, "field 'mRvGroup'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupViewHolder target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.propTitle = null;
    target.mIvExpand = null;
    target.mRvGroup = null;
  }
}
