/*
 * Binds six views of NewByRemoteActivity's layout to fields on the activity and releases them in
 * unbind. The single-argument constructor searches from the window's decor view and forwards to
 * the two-argument constructor, which performs every lookup. Because the target reference is kept
 * for unbind, clearing works once per binding.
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

public class NewByRemoteActivity_ViewBinding implements Unbinder {
    private NewByRemoteActivity target;

    @UiThread
    public NewByRemoteActivity_ViewBinding(NewByRemoteActivity target) {
        // Searching from the decor view means the content view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewByRemoteActivity_ViewBinding(NewByRemoteActivity target, View source) {
        this.target = target;

        // The lookup throws if tv_dl_code is absent or is not a TextView. The quoted field name
        // appears in that error message.
        target.mTvDlCodeStatus = Utils.findRequiredViewAsType(source, R.id.tv_dl_code, "field 'mTvDlCodeStatus'", TextView.class);
        target.mTvCreateStatus = Utils.findRequiredViewAsType(source, R.id.tv_create_state, "field 'mTvCreateStatus'", TextView.class);
        target.mMiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiotStatus'", TextView.class);
        target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
        target.mTvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_info, "field 'mTvDiagnosis'", TextView.class);
        target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewByRemoteActivity target = this.target;
        // Once cleared, target stays null, so a second unbind throws instead of repeating the
        // work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvDlCodeStatus = null;
        target.mTvCreateStatus = null;
        target.mMiotStatus = null;
        target.mSyncStatus = null;
        target.mTvDiagnosis = null;
        target.mBtnRetry = null;
    }
}
