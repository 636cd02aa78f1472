// Stand-in for badge.BadgeBuilder (a badge library, not served): draws a small dot on a view's
// overlay. Only the members MainActivity calls.
package badge;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.WeakHashMap;

public class BadgeBuilder {
    private static final WeakHashMap<Activity, View> sBound = new WeakHashMap<>();

    private final Activity activity;
    private int badgeColor = 0xFFFF0000;
    private int marginLeft, marginTop, marginRight, marginBottom;

    private BadgeBuilder(Activity activity) {
        this.activity = activity;
    }

    public static BadgeBuilder create(Activity activity) {
        return new BadgeBuilder(activity);
    }

    public BadgeBuilder setBadgeColor(int color) {
        this.badgeColor = color;
        return this;
    }

    public BadgeBuilder setMargin(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
        return this;
    }

    public void bind(View target) {
        unbind();
        float density = target.getResources().getDisplayMetrics().density;
        final int radius = (int) (4 * density);
        final int right = (int) (marginRight * density);
        final int top = (int) (marginTop * density);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(badgeColor);
        Drawable dot = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                float cx = getBounds().right - right - radius;
                float cy = getBounds().top + top + radius;
                canvas.drawCircle(cx, cy, radius, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        final View view = target;
        final Drawable badge = dot;
        badge.setBounds(0, 0, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
        view.getOverlay().add(badge);
        view.post(new Runnable() {
            @Override
            public void run() {
                badge.setBounds(0, 0, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
                view.invalidate();
            }
        });
        sBound.put(activity, target);
        target.invalidate();
    }

    public void unbind() {
        View target = sBound.remove(activity);
        if (target != null) {
            target.getOverlay().clear();
            target.invalidate();
        }
    }
}
