/*
 * Binds eight views of the four-inch speaker LAN change screen into activity fields and clears
 * them on unbind. The one-argument constructor hands the window's decor view to the two-argument
 * constructor. That constructor resolves each id with a required typed lookup that fails on a
 * missing or mismatched view. unbind first drops its own target reference and then nulls each
 * bound field.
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

public class ChangeFourInchSpeakerLanActivity_ViewBinding implements Unbinder {
	/**
	 * Holds the activity only until unbind, whose null check on this field blocks a second call.
	 */
	private ChangeFourInchSpeakerLanActivity target;

	@UiThread
	public ChangeFourInchSpeakerLanActivity_ViewBinding(ChangeFourInchSpeakerLanActivity target) {
		// The decor view contains the activity's content, which must be set before binding.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ChangeFourInchSpeakerLanActivity_ViewBinding(ChangeFourInchSpeakerLanActivity target, View source) {
		this.target = target;

		target.mTvDeleteOld = Utils.findRequiredViewAsType(source, R.id.tv_delete_old, "field 'mTvDeleteOld'", TextView.class);
		// This layout has tv_get_ip in the slot that the BLE variant fills with a BLE state line.
		target.mTvGetIp = Utils.findRequiredViewAsType(source, R.id.tv_get_ip, "field 'mTvGetIp'", TextView.class);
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
		ChangeFourInchSpeakerLanActivity target = this.target;
		// A repeated unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvDeleteOld = null;
		target.mTvGetIp = null;
		target.mTripleStatus = null;
		target.mTvRpcStatus = null;
		target.mMiiotStatus = null;
		target.mSyncStatus = null;
		target.mSyncSubDevice = null;
		target.mBtnRetry = null;
	}
}
