/*
 * Draws a full background ring, a progress arc over it that starts at the top and runs clockwise,
 * and the whole-number percentage centred inside. setProgress clamps the value, stores it under
 * the object's lock and asks for a redraw. onDraw reads the value back through the synchronized
 * getProgress, so each frame uses one value even when another thread is setting it.
 */
package com.by.smart.appkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows the percentage
 * in its middle.
 */
public class RoundProgressBar extends View {
    /**
     * Full scale of the arc: a progress of 100 sweeps 360 degrees.
     */
    private static final int MAX = 100;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private double mProgress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke width and text size are given in dp and scaled by the display density, so a
        // density of 2 gives a 16 px stroke and 48 px text.
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(8 * density);
        mRingPaint.setColor(Color.parseColor("#FFE5E5E5"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(8 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#FF2D7FF9"));
        mTextPaint.setColor(Color.parseColor("#FF2D7FF9"));
        mTextPaint.setTextSize(24 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized double getProgress() {
        return mProgress;
    }

    /** Values outside 0..100 are clamped. May be called from any thread. */
    public synchronized void setProgress(double progress) {
        // Clamps the value into range before storing it, so -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > MAX) {
            progress = MAX;
        }
        mProgress = progress;
        // postInvalidate is used instead of invalidate because the caller may not be on the UI
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Half the smaller side minus a whole stroke width. The stroke extends half its width on
        // each side of the circle, so this leaves half a stroke of margin. For a 200x300 view with
        // a 16 px stroke, the radius is 84 and the outer edge sits 92 px from the centre.
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        double progress = getProgress();
        // A start angle of -90 puts the arc's start at the top. A progress of 25 sweeps 90
        // degrees, a clockwise quarter.
        canvas.drawArc(mOval, -90, (float) (360 * progress / MAX), false, mProgressPaint);
        // The cast truncates, so 99.9 is shown as 99%.
        String text = (int) progress + "%";
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative, so shifting the baseline by half of ascent plus descent centres the
        // glyphs vertically. With an ascent of -40 and a descent of 10, the baseline lands 15 px
        // below cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
