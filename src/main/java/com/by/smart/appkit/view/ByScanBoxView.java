/*
 * On every onDraw, draws a square frame whose side is 65% of the view's shorter side, centred
 * horizontally and placed a third of the free height from the top. Four rectangles dim the area
 * around the square without covering it, and a white 2 dp border outlines it. The tip text is
 * drawn centred below the square, split into lines at newlines. setTipText stores the text and
 * invalidates the view, so the next draw shows it.
 */
package com.by.smart.appkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The scan frame drawn over the camera preview: a square in the middle of the view, the area
 * outside it dimmed, and the tip text (one or more lines) under it.
 */
public class ByScanBoxView extends View {

    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    /**
     * Never null: setTipText maps null to "", so onDraw can split it without a check.
     */
    private String mTipText = "";

    public ByScanBoxView(Context context) {
        this(context, null);
    }

    public ByScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x80000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(2));
        mTipPaint.setColor(Color.WHITE);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setTipText(String tipText) {
        mTipText = tipText == null ? "" : tipText;
        invalidate();
    }

    public String getTipText() {
        return mTipText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080 by 1920 view gives side 702, left 189 and top 406, so the frame spans
        // 189 to 891 across and 406 to 1108 down.
        int side = (int) (Math.min(width, height) * 0.65f);
        int left = (width - side) / 2;
        int top = (height - side) / 3;
        mFrame.set(left, top, left + side, top + side);

        // A top band across the full width, two side bands only between the frame's top and
        // bottom, then a bottom band, so no pixel is dimmed twice.
        canvas.drawRect(0, 0, width, mFrame.top, mMaskPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mMaskPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mMaskPaint);
        canvas.drawRect(mFrame, mBorderPaint);

        if (!TextUtils.isEmpty(mTipText)) {
            float lineHeight = mTipPaint.getTextSize() * 1.4f;
            // The first baseline sits 24 dp below the frame plus one text size; each further line
            // moves down 1.4 text sizes.
            float y = mFrame.bottom + dp(24) + mTipPaint.getTextSize();
            for (String line : mTipText.split("\n")) {
                // Each line is trimmed, and with centre alignment the x value is the view's
                // horizontal middle.
                canvas.drawText(line.trim(), width / 2f, y, mTipPaint);
                y += lineHeight;
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
