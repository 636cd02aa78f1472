/*
 * Shows a popup with a four-column grid of remote types and reports the tapped position through
 * its own TypeClickListener interface. Both constructors inflate the same layout and call init,
 * which sets up the grid, the spacing and the popup behaviour before initEvent attaches the tap
 * handler. The Animation hooks return null and the Animator hooks supply a combined tilt, slide
 * and fade. Entry and exit therefore run as property animations on the display view. A tap calls
 * the listener if one is set and then closes the popup.
 */
package com.by.smart.appkit.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.adpter.RemoteTypeAdapter;
import com.by.smart.appkit.utils.DensityUtil;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class SelectRemoteTypePopup extends BasePopupWindow {

    static final String TAG = "SelectRemoteTypePopup";

    private RemoteTypeAdapter mViewAdapter;
    private RecyclerView mRecyclerView;
    private TypeClickListener mListener;

    public SelectRemoteTypePopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.select_type_popup));
        init();
    }

    /**
     * Applies the given width and height, then sets the same layout and runs the same setup
     * as the other constructor.
     */
    public SelectRemoteTypePopup(Context context, int width, int height) {
        super(context, width, height);
        setContentView(createPopupById(R.layout.select_type_popup));
        init();
    }

    private void init() {
        mRecyclerView = findViewById(R.id.rv_remote_list);
        mViewAdapter = new RemoteTypeAdapter(getContext());
        // Four spans put four items on each row; twelve types, for example, fill three rows.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        // The divider gets 8dp, converted to pixels for the screen density, drawn in white and
        // created with the horizontal orientation constant.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(getContext(), 8), ContextCompat.getColor(getContext(), R.color.white)));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mViewAdapter);
        // Outside taps dismiss the popup instead of passing through to the views behind it.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);
        initEvent();
    }

    private void initEvent() {
        mViewAdapter.setOnClickItemListener(new RemoteTypeAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                if (null != mListener) {
                    // The adapter's position is passed on unchanged, and the caller maps it to its
                    // own list.
                    mListener.onTypeClick(position);
                }
                // The popup closes after every tap, even when no listener is set; the dismiss
                // callback runs first, then dismiss(true).
                onDismiss();
                dismiss(true);
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Returning null leaves the entry effect entirely to onCreateShowAnimator.
        return null;
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Returning null leaves the exit effect entirely to onCreateDismissAnimator.
        return null;
    }

    @Override
    protected Animator onCreateShowAnimator() {
        AnimatorSet set = new AnimatorSet();
        // The tilt from 90 to 0 degrees around the X axis and the 250 px upward slide both end
        // after 400 ms. The fade from 0 to 1 runs for 600 ms, so the whole entry lasts 600 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(getDisplayAnimateView(), "rotationX", 90, 0).setDuration(400);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(getDisplayAnimateView(), "translationY", 250, 0).setDuration(400);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(getDisplayAnimateView(), "alpha", 0, 1).setDuration(600);
        set.playTogether(animator1, animator2, animator4);
        return set;
    }

    @Override
    protected Animator onCreateDismissAnimator() {
        AnimatorSet set = new AnimatorSet();
        // The exit mirrors the entry. The view tilts back to 90 degrees and drops 250 px in 400
        // ms, but stays partly visible until the 600 ms fade ends.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(getDisplayAnimateView(), "rotationX", 0, 90).setDuration(400);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(getDisplayAnimateView(), "translationY", 0, 250).setDuration(400);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(getDisplayAnimateView(), "alpha", 1, 0).setDuration(600);
        set.playTogether(animator1, animator2, animator4);
        return set;
    }

    /**
     * The Integer items go straight to the adapter, which decides what each value shows.
     */
    public void setData(List<Integer> list) {
        mViewAdapter.setData(list);
    }

    /**
     * Only one listener is held; a later call replaces it, and passing null stops notifications
     * while taps still close the popup.
     */
    public void setTypeListener(TypeClickListener listener) {
        this.mListener = listener;
    }

    public interface TypeClickListener {
        void onTypeClick(int index);
    }
}
