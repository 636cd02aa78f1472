/*
 * A RecyclerView.ViewHolder with chainable setters that find a child view by ID and change it.
 * get() either inflates a new item view or recovers the holder stored in a recycled view's tag.
 * The constructor stores each holder in that tag. Every setter goes through getView(), which
 * caches lookups in mViews, so repeated binds skip findViewById. Each setter returns this, so
 * calls can be chained on one line.
 */
package com.by.smart.appkit.ble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewBleHolder extends RecyclerView.ViewHolder {
    /**
     * Cache of child views by ID, filled lazily by getView().
     */
    private SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private Context mContext;
    private int mLayoutId;

    /**
     * Tags the item view with this holder so get() can recover it when the same view is passed
     * back as convertView.
     */
    public RecyclerViewBleHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        mPosition = position;
        mViews = new SparseArray<View>();
        mConvertView.setTag(this);
    }

    /**
     * A null convertView inflates layoutId without attaching to parent; otherwise the view must
     * have been created here, since its tag is cast to this class.
     */
    public static RecyclerViewBleHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            RecyclerViewBleHolder holder = new RecyclerViewBleHolder(context, itemView, parent, position);
            // Set only on the inflate path; a reused holder keeps the layout ID it was created
            // with.
            holder.mLayoutId = layoutId;
            return holder;
        } else {
            // Reuse path: only the position is refreshed, and cached child views are kept.
            RecyclerViewBleHolder holder = (RecyclerViewBleHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Scans the TextView's current text for links of all kinds and makes them clickable, so call
     * it after setText().
     */
    public RecyclerViewBleHolder linkify(int viewId) {
        Linkify.addLinks((TextView) getView(viewId), Linkify.ALL);
        return this;
    }

    @SuppressLint("NewApi")
    public RecyclerViewBleHolder setAlpha(int viewId, float value) {
        // API 11 and up set the alpha directly; older versions fake it with a zero-length
        // animation that stays applied after it ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView(viewId).setAlpha(value);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            getView(viewId).startAnimation(alpha);
        }
        return this;
    }

    public RecyclerViewBleHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public RecyclerViewBleHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * The view must implement Checkable, such as a CheckBox or Switch.
     */
    public RecyclerViewBleHolder setChecked(int viewId, boolean checked) {
        Checkable view = (Checkable) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public RecyclerViewBleHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public RecyclerViewBleHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public RecyclerViewBleHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public RecyclerViewBleHolder setMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        return this;
    }

    public RecyclerViewBleHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public RecyclerViewBleHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = getView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public RecyclerViewBleHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = getView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public RecyclerViewBleHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to its current max. With max
     * 100, setting progress 150 first would store 100, and then raising max to 200 leaves 100.
     */
    public RecyclerViewBleHolder setProgress(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public RecyclerViewBleHolder setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Max is set before the rating so the rating is applied against the new maximum.
     */
    public RecyclerViewBleHolder setRating(int viewId, float rating, int max) {
        RatingBar view = getView(viewId);
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public RecyclerViewBleHolder setTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    public RecyclerViewBleHolder setTag(int viewId, int key, Object tag) {
        View view = getView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public RecyclerViewBleHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewBleHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public RecyclerViewBleHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        // Resolves the color resource through the holder's Context before applying it.
        view.setTextColor(mContext.getResources().getColor(textColorRes));
        return this;
    }

    /**
     * Applies the typeface to each listed TextView; an empty list does nothing.
     */
    public RecyclerViewBleHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = getView(viewId);
            view.setTypeface(typeface);
            // ORs in subpixel text rendering, keeping the view's other paint flags.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public RecyclerViewBleHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // false means GONE, so the view also gives up its layout space, not just its visibility.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void updatePosition(int position) {
        mPosition = position;
    }
}
