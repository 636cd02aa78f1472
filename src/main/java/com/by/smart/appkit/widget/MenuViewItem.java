/*
 * Makes a frame layout accept presses only over non-transparent pixels of its background image, so
 * irregularly shaped items respond only where they are drawn. On the first press it caches the
 * bitmap behind the current state of a state-list background, together with the view's size, and
 * reuses them for later presses. A press on a zero pixel is refused so that the gesture is not
 * consumed here. Other presses, and every event that is not a press, get the normal FrameLayout
 * handling.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.by.smart.appkit.utils.ByLog;

public class MenuViewItem extends FrameLayout {

    /**
     * Cached view size; -1 means not loaded yet, so the next press reloads the bitmap and size.
     */
    private int width = -1;
    private int height = -1;

    private Bitmap bitmap;

    public MenuViewItem(Context context) {
        super(context);
    }

    /**
     * 重置位图相关状态
     */
    private void resetBitmapState() {
        width = -1;
        height = -1;
        bitmap = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // 初始化 bitmap 和背景尺寸（首次触发或重置后）
            if (width == -1 || height == -1) {
                // The background must be a StateListDrawable whose current drawable is a
                // BitmapDrawable, or these casts throw ClassCastException.
                StateListDrawable stateListDrawable = (StateListDrawable) getBackground();
                BitmapDrawable bitmapDrawable = (BitmapDrawable) stateListDrawable.getCurrent();
                bitmap = bitmapDrawable.getBitmap();
                width = getWidth();
                height = getHeight();
            }
            // Touch coordinates are checked against the cached view size and then used directly as
            // bitmap pixel coordinates.
            if (bitmap == null || x < 0 || y < 0 || x >= width || y >= height) {
                return false; // 无效的 bitmap 或坐标
            }
            try {
                int color = bitmap.getPixel(x, y);
                // A pixel value of 0 means every channel, alpha included, is zero.
                if (color == 0) {
                    return false; // 透明区域
                } else {
                    return super.onTouchEvent(event);
                }
            } catch (IllegalArgumentException e) {
                // 触摸坐标超出位图的有效范围
                ByLog.e("MenuViewItem","Touch coordinates out of bitmap bounds: x=" + x + ", y=" + y
                        + ", width=" + width + ", height=" + height);
                return false;
            }catch (IllegalStateException e) {
                ByLog.e("MenuViewItem", "Bitmap has been recycled" + e);
                resetBitmapState();
                return false;
            }
        }
        return super.onTouchEvent(event);
    }


    public MenuViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
