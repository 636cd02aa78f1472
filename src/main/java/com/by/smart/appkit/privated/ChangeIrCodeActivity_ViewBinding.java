/*
 * Binds the retry button and five step text views of ChangeIrCodeActivity by resource id into the
 * activity's fields, and nulls them again on unbind. The one-argument constructor searches the
 * window's decor view. Each binding can be unbound only once.
 */
package com.by.smart.appkit.privated;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ChangeIrCodeActivity_ViewBinding implements Unbinder {
    /**
     * Kept only until unbind so that a second call can be detected; null means the bindings are
     * already cleared.
     */
    private ChangeIrCodeActivity target;

    @UiThread
    public ChangeIrCodeActivity_ViewBinding(ChangeIrCodeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChangeIrCodeActivity_ViewBinding(ChangeIrCodeActivity target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the layout lacks the id or the view is not of the
        // given class; the quoted text names the field in that error.
        target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
        target.mTvDlToPhone = Utils.findRequiredViewAsType(source, R.id.tv_download_to_phone, "field 'mTvDlToPhone'", TextView.class);
        target.mTvDlToDevice = Utils.findRequiredViewAsType(source, R.id.tv_download_to_device, "field 'mTvDlToDevice'", TextView.class);
        target.mTvConnectGw = Utils.findRequiredViewAsType(source, R.id.tv_connect_gw, "field 'mTvConnectGw'", TextView.class);
        target.mTvUpdateGw = Utils.findRequiredViewAsType(source, R.id.tv_update_gw, "field 'mTvUpdateGw'", TextView.class);
        target.mTvUploadServer = Utils.findRequiredViewAsType(source, R.id.tv_upload_server, "field 'mTvUploadServer'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeIrCodeActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnRetry = null;
        target.mTvDlToPhone = null;
        target.mTvDlToDevice = null;
        target.mTvConnectGw = null;
        target.mTvUpdateGw = null;
        target.mTvUploadServer = null;
    }
}
