/*
 * Binds GroupViewHolder's three annotated view fields by id from the row view, and clears them
 * again on unbind. Binding must happen before the holder's constructor body, which configures
 * mRvGroup at once. unbind may run only once per binding.
 */
package com.by.smart.appkit.info.adpter.viewholders;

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
  private GroupViewHolder target;

  @UiThread
  public GroupViewHolder_ViewBinding(GroupViewHolder target, View source) {
    this.target = target;

    target.propTitle = Utils.findRequiredViewAsType(source, R.id.group_item_title, "field 'propTitle'", TextView.class);
    target.mIvExpand = Utils.findRequiredViewAsType(source, R.id.iv_arrow_down, "field 'mIvExpand'", ImageView.class);
    target.mRvGroup = Utils.findRequiredViewAsType(source, R.id.rv_group_child, "field 'mRvGroup'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupViewHolder target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.propTitle = null;
    target.mIvExpand = null;
    target.mRvGroup = null;
  }
}
