/*
 * Binds eight views of the four-inch speaker BLE change screen, a delete-old line, status texts, a
 * sub-device sync line and a retry button, into activity fields. The decor-view constructor
 * forwards to the constructor taking an explicit root. Every lookup is required, so a layout
 * lacking any id or giving it another type stops binding. unbind drops the target reference first,
 * then nulls all eight fields.
 */
package com.by.smart.appkit.change;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class ChangeFourInchSpeakerBleActivity_ViewBinding implements Unbinder {
	/**
	 * Cleared by unbind; while null, unbind throws instead of clearing fields again.
	 */
	private ChangeFourInchSpeakerBleActivity target;

	@UiThread
	public ChangeFourInchSpeakerBleActivity_ViewBinding(ChangeFourInchSpeakerBleActivity target) {
		// Uses the whole window as root, so views must be inflated before this constructor is
		// called.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ChangeFourInchSpeakerBleActivity_ViewBinding(ChangeFourInchSpeakerBleActivity target, View source) {
		this.target = target;

		target.mTvDeleteOld = Utils.findRequiredViewAsType(source, R.id.tv_delete_old, "field 'mTvDeleteOld'", TextView.class);
		// Here the field name and the layout id differ: mMeshConnectStatus is bound to
		// tv_ble_state.
		target.mMeshConnectStatus = Utils.findRequiredViewAsType(source, R.id.tv_ble_state, "field 'mMeshConnectStatus'", TextView.class);
		target.mTripleStatus = Utils.findRequiredViewAsType(source, R.id.tv_triple_state, "field 'mTripleStatus'", TextView.class);
		target.mTvRpcStatus = Utils.findRequiredViewAsType(source, R.id.tv_rpc_state, "field 'mTvRpcStatus'", TextView.class);
		target.mMiiotStatus = Utils.findRequiredViewAsType(source, R.id.tv_miiot_state, "field 'mMiiotStatus'", TextView.class);
		target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_sync_state, "field 'mSyncStatus'", TextView.class);
		target.mSyncSubDevice = Utils.findRequiredViewAsType(source, R.id.tv_sync_sub_device, "field 'mSyncSubDevice'", TextView.class);
		target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ChangeFourInchSpeakerBleActivity target = this.target;
		// Guards against unbinding twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvDeleteOld = null;
		target.mMeshConnectStatus = null;
		target.mTripleStatus = null;
		target.mTvRpcStatus = null;
		target.mMiiotStatus = null;
		target.mSyncStatus = null;
		target.mSyncSubDevice = null;
		target.mBtnRetry = null;
	}
}
