/*
 * Draws a vertical timeline beside each row of a RecyclerView: getItemOffsets pushes every row
 * right and down to leave room, and onDraw paints, for each visible child, a dot, connecting lines
 * and a two-line time label in that space. Labels live in two parallel lists indexed by adapter
 * position. A position past the end gets random recent times appended through updateTimeStamp, so
 * each label stays the same on later redraws. Both lists must stay the same length, since a
 * position reads both.
 */
package com.by.smart.appkit.DropDown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.utils.DynamicTimeFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LogDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Time-of-day text per adapter position; paired index by index with timeDate.
     */
    private List<String> timeDetail = new ArrayList<>();
    /**
     * Date text per adapter position, kept at the same length as timeDetail.
     */
    private List<String> timeDate = new ArrayList<>();
    private Paint mPaint;
    private Paint mPaint1;
    private Paint mPaint2;
    /**
     * Paint for the larger dot on the first visible child.
     */
    private Paint mLastestPaint;
    private int circle_radius;
    private int itemView_leftinterval;
    private int itemView_topinterval;


    public LogDividerItemDecoration(Context mContext) {

        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint1 = new Paint();
        mPaint1.setColor(Color.parseColor("#408080"));
        mPaint1.setTextSize(35);
        mPaint2 = new Paint();
        mPaint2.setColor(Color.parseColor("#408080"));
        mPaint2.setTextSize(30);
        mLastestPaint = new Paint();
        mLastestPaint.setColor(Color.parseColor("#48D1CC"));
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Left inset is two fifths of the screen width; a 1080 px wide screen gives 432 px for the
        // dot and labels.
        itemView_leftinterval = outMetrics.widthPixels * 2 / 5;
        // Fixed vertical gap above every row, in pixels; onDraw uses it to place the dot and
        // lines.
        itemView_topinterval = 80;
        circle_radius = (int) 10;
    }

    private void initTimeStamp() {
        timeDate.add("2017.4.03");
        timeDate.add("2017.4.03");
        timeDate.add("2017.6.08");
        timeDate.add("2017.8.06");
        timeDate.add("2017.8.07");
        timeDetail.add("13:40");
        timeDetail.add("17:33");
        timeDetail.add("23:56");
        timeDetail.add("13:33");
        timeDetail.add("14:25");
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every row gets the same left and top inset and nothing on the right or bottom.
        outRect.set(itemView_leftinterval, itemView_topinterval, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The dot sits on the row's left edge, which is the boundary of the inset.
            float centerx =child.getLeft() ;
            // Midpoint between the top of the gap and the row's bottom: a child with top 200 and
            // height 100 spans 120 to 300, so the dot is at 200 - 80 + 180 / 2 = 210.
            float centery = child.getTop()-itemView_topinterval + (itemView_topinterval + child.getHeight()) / 2;
            // Index i counts visible children, not adapter positions, so the first and last dots
            // change as the list scrolls. When only one child is visible, the last-item case wins.
            if (i == childCount - 1) {//判断是否为最后一项
                c.drawCircle(centerx, centery, circle_radius + 5, mPaint);
            } else if (i == 0) {
                c.drawCircle(centerx, centery, circle_radius + 5, mLastestPaint);
            } else {
                c.drawCircle(centerx, centery, circle_radius, mPaint);
            }

            float line_uplatesty = child.getTop() - itemView_topinterval;
            float line_uplatestEndy= centery - circle_radius;
            // The first visible child gets no line above its dot, so the timeline starts there.
            if( i!=0){
                c.drawLine(centerx, line_uplatesty, centerx, line_uplatestEndy, mPaint);
            }

            float line_downlatestStarty= centery + circle_radius;
            float line_downlatesty = child.getBottom();
            // The last visible child gets no line below its dot.
            if (i != childCount - 1) {
                c.drawLine(centerx, line_downlatestStarty, centerx, line_downlatesty, mPaint);
            }

            int centery_position = parent.getChildAdapterPosition(child);
            // With a 432 px inset the text starts 360 px left of the row, inside the inset.
            float text_x = child.getLeft() - itemView_leftinterval * 5 / 6;
            // Time line sits half a gap below the dot's top edge; the date is drawn 50 px lower.
            float text_y = line_uplatestEndy + itemView_topinterval / 2;
            // A position with no stored label gets a random time from the past 7 days
            // (1000*3600*24*7 = 604,800,000 ms, within int range). Earlier missing positions get
            // one too, so that label is stored at its own position in both lists.
            if (centery_position < timeDetail.size()) {
                // Stored labels are reused so a row keeps the same text on every redraw.
                c.drawText(timeDetail.get(centery_position), text_x, text_y, mPaint1);
                c.drawText(timeDate.get(centery_position), text_x + 5, text_y + 50, mPaint2);
            } else {
                Random random = new Random();
                while (timeDetail.size() < centery_position) {
                    updateTimeStamp((System.currentTimeMillis() - random.nextInt(1000*3600*24*7)) / 1000);
                }
                // Random offset up to seven days in milliseconds, subtracted from now.
                int before = random.nextInt(1000*3600*24*7);
                DynamicTimeFormat dateFormat=new DynamicTimeFormat();
                Date date = new Date(System.currentTimeMillis() - before);
                String time = dateFormat.format(date);
                int pos = time.length();
                // Longer formatted strings are split into a leading date part and a trailing time
                // part, stored and drawn on two lines.
                if (pos > 8) {
                    String date_time = time.substring(0, pos - 8);
                    String detail_time = time.substring(pos - 9, pos);
                    timeDetail.add(detail_time);
                    c.drawText(detail_time, text_x + 5, text_y, mPaint1);
                    timeDate.add(date_time);
                    c.drawText(date_time, text_x + 5, text_y + 50, mPaint2);
                } else {
                    timeDetail.add(time);
                    // A short string has no date part, so a fixed "today" label is stored to keep
                    // the lists in step, and only the time is drawn.
                    timeDate.add("今天");
                    c.drawText(time, text_x, text_y, mPaint1);
                }
            }
        }

    }

    /**
     * Appends one label pair for the next position; time is in seconds and is multiplied by 1000
     * for Date. Both branches add to both lists, keeping them the same length.
     */
    public void updateTimeStamp(long time) {
        DynamicTimeFormat dateFormat=new DynamicTimeFormat();
        String timeTem = dateFormat.format(new Date(time*1000));
        int pos = timeTem.length();
        if (pos > 8) {
            String date_time = timeTem.substring(0, pos - 8);
            String detail_time = timeTem.substring(pos - 9, pos);
            timeDetail.add(detail_time);
            timeDate.add(date_time);
        }else {
            timeDetail.add(timeTem);
            timeDate.add("今天");
        }
    }
}
