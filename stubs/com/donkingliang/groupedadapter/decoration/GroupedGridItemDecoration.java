// Stand-in for donkingliang GroupedRecyclerViewAdapter's GroupedGridItemDecoration (not served by
// the registries here): spacing below headers and footers and around grid children. The divider
// drawables are kept only as given; the stand-in draws no dividers.
package com.donkingliang.groupedadapter.decoration;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

public class GroupedGridItemDecoration extends RecyclerView.ItemDecoration {

    private final GroupedRecyclerViewAdapter mAdapter;
    private final int mHeaderDividerSize;
    private final int mFooterDividerSize;
    private final int mChildColumnDividerSize;
    private final int mChildRowDividerSize;

    public GroupedGridItemDecoration(GroupedRecyclerViewAdapter adapter,
                                     int headerDividerSize, Drawable headerDivider,
                                     int footerDividerSize, Drawable footerDivider,
                                     int childColumnDividerSize, Drawable childColumnDivider,
                                     int childRowDividerSize, Drawable childRowDivider) {
        mAdapter = adapter;
        mHeaderDividerSize = headerDividerSize;
        mFooterDividerSize = footerDividerSize;
        mChildColumnDividerSize = childColumnDividerSize;
        mChildRowDividerSize = childRowDividerSize;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int type = mAdapter.judgeType(position);
        if (type == GroupedRecyclerViewAdapter.TYPE_HEADER) {
            outRect.set(0, 0, 0, mHeaderDividerSize);
        } else if (type == GroupedRecyclerViewAdapter.TYPE_FOOTER) {
            outRect.set(0, 0, 0, mFooterDividerSize);
        } else if (type == GroupedRecyclerViewAdapter.TYPE_CHILD) {
            int half = mChildColumnDividerSize / 2;
            outRect.set(half, 0, half, mChildRowDividerSize);
        }
    }
}
