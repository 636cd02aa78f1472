/*
 * Binds four views of a ProjectListActivity layout to its fields: a SmartRefreshLayout, a
 * RecyclerView, a footer and a SearchView. The two-argument constructor finds each view by id
 * under the source view. The one-argument constructor uses the window's decor view as the source.
 * unbind nulls those fields and throws if called twice.
 */
package com.by.smart.appkit.userModule;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ProjectViewFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class ProjectListActivity_ViewBinding implements Unbinder {
  private ProjectListActivity target;

  @UiThread
  public ProjectListActivity_ViewBinding(ProjectListActivity target) {
    // The activity's content view must already be set, because lookups start at the window's decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectListActivity_ViewBinding(ProjectListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another class. The quoted field name
    // appears only in that error.
    target.mRvProjectView = Utils.findRequiredViewAsType(source, R.id.rvl_project_list, "field 'mRvProjectView'", SmartRefreshLayout.class);
    target.mRvView = Utils.findRequiredViewAsType(source, R.id.rv_project_list, "field 'mRvView'", RecyclerView.class);
    target.mFooterView = Utils.findRequiredViewAsType(source, R.id.cf_project, "field 'mFooterView'", ProjectViewFooter.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is nulled before the fields are cleared, so a repeated unbind fails at the check
    // above.
    this.target = null;

    target.mRvProjectView = null;
    target.mRvView = null;
    target.mFooterView = null;
    target.mSearchView = null;
  }
}
