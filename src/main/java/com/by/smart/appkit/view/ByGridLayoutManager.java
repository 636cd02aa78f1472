/*
 * Runs the normal grid layout of children but catches any exception thrown during it, printing the
 * stack trace and logging a warning instead of passing it on. The constructors only hand their
 * arguments to GridLayoutManager.
 */
package com.by.smart.appkit.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.utils.ByLog;

/**
* 类描述:布局子View时捕获异常并记录日志，避免崩溃
*/
public class ByGridLayoutManager extends GridLayoutManager {

  public ByGridLayoutManager(Context context,
                             AttributeSet attrs,
                             int defStyleAttr,
                             int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public ByGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }

  public ByGridLayoutManager(Context context,
                             int spanCount,
                             int orientation,
                             boolean reverseLayout) {
    super(context, spanCount, orientation, reverseLayout);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    // A caught exception ends this layout pass early, so the children can be left partly laid out
    // until the next pass.
    try {
      super.onLayoutChildren(recycler, state);
    } catch (Exception e) {
      e.printStackTrace();
      ByLog.w("ByGridLayoutManager", e.getMessage());

    }
  }
}
