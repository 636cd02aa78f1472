/*
 * Shows a two-button confirmation popup that slides in from the bottom and reports which button
 * was pressed. Either button first dismisses the popup and then calls the listener, passing false
 * for the left button and true for the right. With no listener set, a press only dismisses.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.by.smart.appkit.R;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class ConfirmKeyPopup extends BasePopupWindow {

    private ButtonListener mListener;
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvTips;
    static final String TAG = "ConfirmKeyPopup";
    /**
     * A true showTips reveals the tip text; false leaves the layout's own visibility unchanged.
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public ConfirmKeyPopup(Context context,Boolean showTips) {
        super(context);
        setContentView(createPopupById(R.layout.confirm_key_popup));
        mBtnLeft = (Button) this.findViewById(R.id.btn_left);
        mBtnRight = (Button) this.findViewById(R.id.btn_right);
        mTvTips = (TextView) this.findViewById(R.id.tv_remote_tips);
        if(showTips){
            mTvTips.setVisibility(View.VISIBLE);
        }
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);
        initEvent();
    }

    private void initEvent() {
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal starts before the callback, so the listener runs while the popup is
                // already closing.
                ConfirmKeyPopup.this.onDismiss();
                ConfirmKeyPopup.this.dismiss(true);
                if (mListener != null) {
                    mListener.onClick(false);
                }
            }
        });

        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmKeyPopup.this.onDismiss();
                ConfirmKeyPopup.this.dismiss(true);
                if (mListener != null) {
                    mListener.onClick(true);
                }
            }
        });
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }
    public void setButtonListener(ButtonListener listener){
        mListener = listener;
    }
    /**
     * Callback for a button press; right is true only for the right button.
     */
    public interface ButtonListener{
        void onClick(boolean right);
    }
}
