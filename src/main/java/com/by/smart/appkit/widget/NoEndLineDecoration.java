/*
 * Draws divider lines after list rows in a RecyclerView, using the theme's listDivider drawable:
 * below each row when vertical, to its right otherwise. getItemOffsets reserves the drawable's
 * intrinsic height or width after each row that gets a line, and onDraw paints the divider into
 * that space. Both ask hasLine, so the reserved space and the drawing always agree. When the theme
 * has no listDivider drawable, nothing is reserved or drawn.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines between the rows of a list (the theme's listDivider). The line after the last row
 * is drawn only when drawEndLine is true.
 */
public class NoEndLineDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is laid out as horizontal.
     */
    private final int mOrientation;
    private final boolean mDrawEndLine;
    /**
     * Reused for every child in onDraw, so no Rect is allocated per frame.
     */
    private final Rect mBounds = new Rect();

    public NoEndLineDecoration(Context context, int orientation, boolean drawEndLine) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The drawable is read before recycle, because the TypedArray must not be used after it is
        // recycled.
        a.recycle();
        mOrientation = orientation;
        mDrawEndLine = drawEndLine;
    }

    private boolean hasLine(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        // A view without an adapter position, such as one being removed, gets neither a line nor
        // space.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // With 5 items, positions 0 to 3 always get a line and position 4 gets one only when
        // mDrawEndLine is set. The count comes from the state, which is the count for the current
        // layout pass.
        return mDrawEndLine || position < state.getItemCount() - 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        int childCount = parent.getChildCount();
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // In vertical mode the line spans the list's width inside its horizontal padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (!hasLine(child, parent, state)) {
                    continue;
                }
                // The decorated bounds include the offset reserved by getItemOffsets, so the
                // bottom of mBounds is the bottom of that reserved space.
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Adding the translation makes the line follow a row while it is animating.
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                // If the bounds' bottom is 300, the translation is 0 and the intrinsic height is
                // 2, the divider covers rows 298 to 300.
                int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (!hasLine(child, parent, state)) {
                    continue;
                }
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                int right = mBounds.right + Math.round(child.getTranslationX());
                int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // outRect is set to zero explicitly rather than left as it is, so no row without a line
        // keeps a gap.
        if (mDivider == null || !hasLine(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
