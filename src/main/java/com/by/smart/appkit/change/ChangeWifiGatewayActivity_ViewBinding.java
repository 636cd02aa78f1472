package com.by.smart.appkit.change;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

/**
 * Binds eight views of the Wi-Fi gateway change screen, delete-old, AP, connection, RPC, MIoT,
 * sync and sub-device lines plus a retry button, into activity fields. Construction through the
 * activity alone uses the window's decor view as root. Each lookup is required and typed, so any
 * absent or mismatched view aborts binding. unbind releases the target, then nulls every bound
 * field.
 */
public class ChangeWifiGatewayActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null until unbind; unbind's null check on it makes a second call throw.
	 */
	private ChangeWifiGatewayActivity target;

	@UiThread
	public ChangeWifiGatewayActivity_ViewBinding(ChangeWifiGatewayActivity target) {
		// Requires the activity's layout to be in the window before this runs.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ChangeWifiGatewayActivity_ViewBinding(ChangeWifiGatewayActivity target, View source) {
		this.target = target;

		target.mTvDeleteOld = Utils.findRequiredViewAsType(source, R.id.tv_delete_old, "field 'mTvDeleteOld'", TextView.class);
		target.mApStatus = Utils.findRequiredViewAsType(source, R.id.tv_ap_state, "field 'mApStatus'", TextView.class);
		// mTvConnectDevice is bound to the tv_connect_state id.
		target.mTvConnectDevice = Utils.findRequiredViewAsType(source, R.id.tv_connect_state, "field 'mTvConnectDevice'", TextView.class);
		target.mRpcStatus = Utils.findRequiredViewAsType(source, R.id.tv_rpc_state, "field 'mRpcStatus'", TextView.class);
		target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
		target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
		target.mSyncSubDevice = Utils.findRequiredViewAsType(source, R.id.tv_sync_sub_device, "field 'mSyncSubDevice'", TextView.class);
		target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ChangeWifiGatewayActivity target = this.target;
		// A repeated unbind is rejected here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvDeleteOld = null;
		target.mApStatus = null;
		target.mTvConnectDevice = null;
		target.mRpcStatus = null;
		target.mMiiotStatus = null;
		target.mSyncStatus = null;
		target.mSyncSubDevice = null;
		target.mBtnRetry = null;
	}
}
