/*
 * Looks up the progress ring, five step labels and retry button of SyncSpeakerConfigActivity by id
 * and stores them in its fields, searching the decor view when no source view is given. unbind may
 * run once: it clears target before nulling the seven fields, and a second call throws
 * IllegalStateException.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.by.smart.appkit.view.RoundProgressBar;

public class SyncSpeakerConfigActivity_ViewBinding implements Unbinder {
  private SyncSpeakerConfigActivity target;

  @UiThread
  public SyncSpeakerConfigActivity_ViewBinding(SyncSpeakerConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncSpeakerConfigActivity_ViewBinding(SyncSpeakerConfigActivity target, View source) {
    this.target = target;

    // Each lookup is required, so an absent id or a view of another class fails during
    // construction rather than later when the field is used.
    target.mRpbConfig = Utils.findRequiredViewAsType(source, R.id.rpbConfig, "field 'mRpbConfig'", RoundProgressBar.class);
    target.mTvStep1 = Utils.findRequiredViewAsType(source, R.id.tv_step_1, "field 'mTvStep1'", TextView.class);
    target.mTvStep2 = Utils.findRequiredViewAsType(source, R.id.tv_step_2, "field 'mTvStep2'", TextView.class);
    target.mTvStep3 = Utils.findRequiredViewAsType(source, R.id.tv_step_3, "field 'mTvStep3'", TextView.class);
    target.mTvStep4 = Utils.findRequiredViewAsType(source, R.id.tv_step_4, "field 'mTvStep4'", TextView.class);
    target.mTvStep5 = Utils.findRequiredViewAsType(source, R.id.tv_step_5, "field 'mTvStep5'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncSpeakerConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the null check above catches repeated calls.
    this.target = null;

    target.mRpbConfig = null;
    target.mTvStep1 = null;
    target.mTvStep2 = null;
    target.mTvStep3 = null;
    target.mTvStep4 = null;
    target.mTvStep5 = null;
    target.mBtnRetry = null;
  }
}
