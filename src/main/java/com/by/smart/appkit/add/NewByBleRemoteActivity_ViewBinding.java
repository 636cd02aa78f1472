/*
 * Looks up six views in NewByBleRemoteActivity's layout and stores them in the activity's fields;
 * unbind later clears them. The one-argument constructor passes the window's decor view to the
 * two-argument constructor, which does all the lookups. The held target is the only state that
 * unbind reads, so unbind can run once after binding.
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

public class NewByBleRemoteActivity_ViewBinding implements Unbinder {
    private NewByBleRemoteActivity target;

    @UiThread
    public NewByBleRemoteActivity_ViewBinding(NewByBleRemoteActivity target) {
        // Using the decor view makes the whole window the search root, so the layout must already
        // be set on the activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewByBleRemoteActivity_ViewBinding(NewByBleRemoteActivity target, View source) {
        this.target = target;

        // Each required lookup throws an error that names the quoted field when the id is missing
        // under source or the view has another class. A field is never left null.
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
        NewByBleRemoteActivity target = this.target;
        // A second call fails here because the first call nulled target.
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
