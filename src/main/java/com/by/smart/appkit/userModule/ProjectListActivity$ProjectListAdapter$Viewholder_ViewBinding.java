/*
 * Binds one project-list row holder to the views of an inflated row: the constructor looks up
 * three required child views by id, checks their types and stores them in the holder's fields.
 * unbind() clears those fields and drops the holder reference, so it can run only once per
 * binding.
 */
package com.by.smart.appkit.userModule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ProjectListActivity$ProjectListAdapter$Viewholder_ViewBinding implements Unbinder {
  private ProjectListActivity.ProjectListAdapter.Viewholder target;

  @UiThread
  public ProjectListActivity$ProjectListAdapter$Viewholder_ViewBinding(
      ProjectListActivity.ProjectListAdapter.Viewholder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_project_name, "field 'tvName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv_goto, "field 'iv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectListActivity.ProjectListAdapter.Viewholder target = this.target;
    // A second unbind() finds the target already null and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvAddress = null;
    target.iv = null;
  }
}
