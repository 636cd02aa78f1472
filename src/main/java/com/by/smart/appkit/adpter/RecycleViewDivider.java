/*
 * Draws separator lines between RecyclerView items, using the theme's list divider drawable, a
 * given drawable or a solid colour paint. The two-argument constructor checks the orientation and
 * loads the theme drawable, and the other two constructors call it first and then adjust.
 * getItemOffsets reserves space below each item. onDraw then picks a drawing routine by
 * orientation and draws into that space or between items.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};
    /**
     * Loaded from the theme in every constructor. The drawable-id constructor replaces it; the
     * height-and-colour constructor keeps it, so that variant draws the theme drawable and then
     * the colour rectangle over it.
     */
    private Drawable mDivider;
    private int mOrientation;
    /**
     * Thickness of each line in pixels, also used as the gap reserved below every item.
     */
    private int mDividerHeight = 1; // 分隔线高度，默认为1像素
    private Paint mPaint;

    //方法1://该构造方法需要传入列表的方向和自定义分割线的资源
    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation); // 调用带两个参数的构造方法
        mDivider = ContextCompat.getDrawable(context, drawableId); // 直接从 drawable 中获取分割线资源
        mDividerHeight = mDivider.getIntrinsicHeight(); // 通过分割线的 intrinsic height（固有高度）设置分隔线高度
    }

    //方法2://该构造方法需要传入列表的方向、分隔线的高度、分隔线的颜色
    public RecycleViewDivider(Context context, int orientation, int mDividerHeight, int dividerColor) {
        this(context, orientation); // 调用带两个参数的构造方法
        this.mDividerHeight = mDividerHeight; // 设置分隔线高度
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 创建一个抗锯齿的 paint 对象
        mPaint.setColor(dividerColor); // 设置 paint 颜色
        mPaint.setStyle(Paint.Style.FILL); // 设置 paint 样式为填充
    }


    public RecycleViewDivider(Context context, int orientation) {
        // Only LinearLayoutManager.VERTICAL or HORIZONTAL are accepted; any other value throws
        // before anything is set.
        if(orientation!=LinearLayoutManager.VERTICAL&&orientation!=LinearLayoutManager.HORIZONTAL){
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * get divider offsets
     * @param outRect :   offsets of the child
     * @param view              :   RecyclerView Child
     * @param parent            :   RecyclerView
     * @param state:
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets a bottom gap of mDividerHeight in both orientations, with no left, top
        // or right gap.
        outRect.set(0,0,0,mDividerHeight);
    }

    /**
     * 首先判断列表的方向，调用 drawVertical 或 drawHorizontal 方法。
     * @param c:
     * @param parent:
     * @param state:
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws upright lines between neighbouring children through drawVertical. The
        // only other accepted value, HORIZONTAL, draws lines under the children through
        // drawHorizontal.
        if(mOrientation ==LinearLayoutManager.VERTICAL){
            drawVertical(c,parent);
        }else{
            drawHorizontal(c,parent);
        }
    }

    /**
     * Draws a line directly below every visible child, including the last, inside the bottom gap
     * from getItemOffsets. Each line spans the parent's width within its left and right padding.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // 获取分割线左边界
        final int left = parent.getPaddingLeft();
        // 获取分割线右边界，注意 parent 需要减去自身的 padding
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 计算分割线的上边界
            final int top = child.getBottom() + params.bottomMargin;
            // 计算分割线的下边界
            final int bottom = top + mDividerHeight ;
            // Both sources may be set, in which case the drawable is drawn first and the paint
            // rectangle on top.
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * Draws an upright line just right of each visible child. Each end is shortened by a quarter
     * of the parent's height: a 200 px tall parent with no padding gives a line from 50 px to 150
     * px.
     */
    private void drawVertical(final Canvas c, RecyclerView parent) {
        // dividerMargin 作为分隔线两端的留白部分的长度
        final int dividerMargin = parent.getMeasuredHeight() / 4;
        // 获取分割线上边界
        final int top = parent.getPaddingTop() + dividerMargin;
        // 获取分割线下边界，注意 parent 需要减去自身的 padding
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom() - dividerMargin;

        final int childCount = parent.getChildCount();
        // Stopping at childCount - 1 leaves no line after the last visible child.
        for (int i = 0; i < childCount - 1; ++i) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 计算分隔线的左边界
            final int left = child.getRight() + params.rightMargin;
            // 计算分隔线的右边界
            final int right = left + mDividerHeight ;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
