/*
 * Binds the views of SelectWifiModeActivity's layout to its fields through ButterKnife's Utils
 * lookups, and routes clicks on the confirm button to target.onViewClicked through a debouncing
 * listener. The one-argument constructor searches the window's decor view, so the activity's
 * content must already be set. unbind reverses every assignment and may run only once per binding.
 */
package com.by.smart.appkit.settingsModule;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class SelectWifiModeActivity_ViewBinding implements Unbinder {
    private SelectWifiModeActivity target;

    /**
     * Keeps the confirm button so that unbind can detach its click listener after the target's
     * fields are cleared.
     */
    private View view7f09007f;

    @UiThread
    public SelectWifiModeActivity_ViewBinding(SelectWifiModeActivity target) {
        // The decor view covers the whole window, so every required id in the content layout can
        // be found from it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectWifiModeActivity_ViewBinding(final SelectWifiModeActivity target, View source) {
        this.target = target;

        View view;
        target.mEtSSID = Utils.findRequiredViewAsType(source, R.id.etSSID, "field 'mEtSSID'", EditText.class);
        target.mImgWiFiList = Utils.findRequiredViewAsType(source, R.id.imgWiFiList, "field 'mImgWiFiList'", ImageView.class);
        target.mEtWifiPsw = Utils.findRequiredViewAsType(source, R.id.et_wifi_psw, "field 'mEtWifiPsw'", EditText.class);
        target.mIvSecret = Utils.findRequiredViewAsType(source, R.id.iv_secret_mode, "field 'mIvSecret'", ImageView.class);
        // A missing id makes findRequiredView throw, so a layout without btn_confirm fails here
        // rather than later on click.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onViewClicked'");
        target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
        view7f09007f = view;
        // The debouncing listener ignores a second click that comes before the first has been
        // handled, so rapid taps reach onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mLlWifiEdit = Utils.findRequiredViewAsType(source, R.id.ll_wifi_edit, "field 'mLlWifiEdit'", LinearLayout.class);
        target.mRoomModeInfo = Utils.findRequiredViewAsType(source, R.id.tv_room_mode, "field 'mRoomModeInfo'", TextView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.wifi_spinner, "field 'mSpinner'", Spinner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectWifiModeActivity target = this.target;
        // The first call nulls target, so a second call throws here instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtSSID = null;
        target.mImgWiFiList = null;
        target.mEtWifiPsw = null;
        target.mIvSecret = null;
        target.mBtnConfirm = null;
        target.mLlWifiEdit = null;
        target.mRoomModeInfo = null;
        target.mSpinner = null;

        // The anonymous listener holds a reference to target, so removing it lets the activity be
        // released.
        view7f09007f.setOnClickListener(null);
        view7f09007f = null;
    }
}
