/*
 * Binds the key-card row's name, scene area and its two buttons from the row's root view into the
 * holder's fields, and unbind sets them back to null. Each lookup throws if its id is missing or
 * the view has the wrong type.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class CardViewHolder_ViewBinding implements Unbinder {
    private CardViewHolder target;

    @UiThread
    public CardViewHolder_ViewBinding(CardViewHolder target, View source) {
        this.target = target;

        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_qing_card_name, "field 'mTvName'", TextView.class);
        target.mRlCardScene = Utils.findRequiredViewAsType(source, R.id.rl_card_scene, "field 'mRlCardScene'", RelativeLayout.class);
        // Both buttons are required, so a layout that lacks either one fails when the holder is
        // created.
        target.mBtnSecond = Utils.findRequiredViewAsType(source, R.id.btn_card_second, "field 'mBtnSecond'", Button.class);
        target.mBtnFirst = Utils.findRequiredViewAsType(source, R.id.btn_card_first, "field 'mBtnFirst'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CardViewHolder target = this.target;
        // Clearing target first means a repeated unbind throws instead of running the field resets
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvName = null;
        target.mRlCardScene = null;
        target.mBtnSecond = null;
        target.mBtnFirst = null;
    }
}
