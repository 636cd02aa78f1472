/*
 * Shows a popup that names a door in its title and offers two buttons, reporting true for the up
 * button and false for the down button to an optional listener after closing. Both constructors
 * inflate the layout before initData runs, because initData looks up views inside that content.
 * Opening and closing use a combined tilt, slide and fade built from property Animators.
 */
package com.by.smart.appkit.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.by.smart.appkit.R;

import razerdp.basepopup.BasePopupWindow;

public class BindTvPopup extends BasePopupWindow {

    static final String TAG = "SelectFloorPopup";
    private Button mBtnUp;
    private Button mBtnDown;


    /**
     * Optional callback. While it is null, button taps only close the popup.
     */
    private ButtonListener mListener;

    public BindTvPopup(Context context, String name) {
        super(context);
        setContentView(createPopupById(R.layout.bind_tv_popup));
        initData(context, name);
    }

    public BindTvPopup(Context context, String name, int w, int h) {
        super(context, w, h);
        setContentView(createPopupById(R.layout.bind_tv_popup));
        initData(context, name);
    }

    private void initData(Context context, String name) {
        mBtnUp = (Button) findViewById(R.id.btn_up);
        mBtnDown = (Button) findViewById(R.id.btn_down);
        TextView tvTitle = (TextView) findViewById(R.id.tv_door_name);
        // append keeps any text the layout already gives tv_door_name and adds the name after it.
        tvTitle.append(name);

        // Touches outside do not pass through to views beneath, but a touch outside closes the
        // popup.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);

        initEvent();
        // The up button gets focus first, so key navigation starts on it.
        mBtnUp.requestFocus();
    }

    private void initEvent() {
        mBtnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called after the dismiss call, so the popup is already closing
                // when it learns which button was pressed.
                onDismiss();
                dismiss(true);
                if (mListener != null) {
                    mListener.onClick(true);
                }
            }
        });

        mBtnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
                dismiss(true);
                if (mListener != null) {
                    mListener.onClick(false);
                }
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // No view Animation is supplied for showing; the effect comes from the Animator built
        // below.
        return null;
    }

    @Override
    protected Animator onCreateShowAnimator() {
         // All three run together. Rotation goes from 90° to flat and the view rises 250 px into
         // place over 400 ms. The fade from 0 to 1 takes 600 ms, so the view is still becoming
         // opaque for 200 ms after it stops moving.
         AnimatorSet set = new AnimatorSet();
         set.playTogether(
                 ObjectAnimator.ofFloat(getDisplayAnimateView(), "rotationX", 90f, 0f)
                         .setDuration(400),
                 ObjectAnimator.ofFloat(getDisplayAnimateView(), "translationY", 250f, 0f)
                         .setDuration(400),
                 ObjectAnimator.ofFloat(getDisplayAnimateView(), "alpha", 0f, 1f)
                         .setDuration(600)
         );
         return set;
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    @Override
    protected Animator onCreateDismissAnimator() {
         // This is the reverse of the show set. The view tilts to 90° and drops 250 px in 400 ms,
         // while the fade to transparent runs until 600 ms, which is when the set ends.
         AnimatorSet set = new AnimatorSet();
         set.playTogether(
                 ObjectAnimator.ofFloat(getDisplayAnimateView(), "rotationX", 0f, 90f)
                         .setDuration(400),
                 ObjectAnimator.ofFloat(getDisplayAnimateView(), "translationY", 0f, 250f)
                         .setDuration(400),
                 ObjectAnimator.ofFloat(getDisplayAnimateView(), "alpha", 1f, 0f)
                         .setDuration(600)
         );
         return set;
    }

    public void setButtonListener(ButtonListener listener) {
        mListener = listener;
    }

    /**
     * isUp is true for btn_up and false for btn_down.
     */
    public interface ButtonListener {
        void onClick(boolean isUp);
    }
}
