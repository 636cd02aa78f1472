/*
 * Finds the status texts, retry button and progress bar in NewByLockerActivity's layout and
 * assigns them to the activity's fields. unbind later clears those fields. The short constructor
 * uses the window's decor view as the search root and delegates to the long one. The stored target
 * links the two steps, so unbind works only once per binding.
 */
package com.by.smart.appkit.add;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.by.smart.appkit.view.RoundProgressBar;

public class NewByLockerActivity_ViewBinding implements Unbinder {
    private NewByLockerActivity target;

    @UiThread
    public NewByLockerActivity_ViewBinding(NewByLockerActivity target) {
        // The decor view covers the whole window, so the activity's content view must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewByLockerActivity_ViewBinding(NewByLockerActivity target, View source) {
        this.target = target;

        target.mTvCreateStatus = Utils.findRequiredViewAsType(source, R.id.tv_create_state, "field 'mTvCreateStatus'", TextView.class);
        target.mMiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miot_state, "field 'mMiotStatus'", TextView.class);
        target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
        target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", TextView.class);
        target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
        // The cast uses RoundProgressBar, the app's own view class. The view with id rpbConfig
        // must be that class or a subclass, or binding fails.
        target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewByLockerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields are nulled. A repeated unbind therefore fails at the
        // check above instead of silently doing nothing.
        this.target = null;

        target.mTvCreateStatus = null;
        target.mMiotStatus = null;
        target.mSyncStatus = null;
        target.mTvDiagnosis = null;
        target.mBtnRetry = null;
        target.mRpbConfig = null;
    }
}
