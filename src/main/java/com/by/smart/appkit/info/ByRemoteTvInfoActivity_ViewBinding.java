/*
 * Looks up the TV remote screen's power, close, mute and five directional control views by id in a
 * given view tree and assigns them to the activity's fields, then sets all of them back to null on
 * unbind. The one-argument constructor searches the window's decor view, so it needs the
 * activity's content view already set. The target reference is cleared on the first unbind, which
 * makes any later unbind throw IllegalStateException.
 */
package com.by.smart.appkit.info;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.by.smart.appkit.widget.MenuViewItem;

public class ByRemoteTvInfoActivity_ViewBinding implements Unbinder {
  private ByRemoteTvInfoActivity target;

  @UiThread
  public ByRemoteTvInfoActivity_ViewBinding(ByRemoteTvInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ByRemoteTvInfoActivity_ViewBinding(ByRemoteTvInfoActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to be present and of the given type; the quoted field name is
    // used only to build the error message when it is not.
    target.mBtnOpenTv = Utils.findRequiredViewAsType(source, R.id.btn_power_tv, "field 'mBtnOpenTv'", Button.class);
    target.mBtnCloseTv = Utils.findRequiredViewAsType(source, R.id.btn_power_tv_close, "field 'mBtnCloseTv'", Button.class);
    target.mBtnMuteOn = Utils.findRequiredViewAsType(source, R.id.btn_mute_tv, "field 'mBtnMuteOn'", Button.class);
    target.mControlUp = Utils.findRequiredViewAsType(source, R.id.control_up, "field 'mControlUp'", MenuViewItem.class);
    target.mControlDown = Utils.findRequiredViewAsType(source, R.id.control_down, "field 'mControlDown'", MenuViewItem.class);
    target.mControlCenter = Utils.findRequiredViewAsType(source, R.id.control_center, "field 'mControlCenter'", MenuViewItem.class);
    target.mControlRight = Utils.findRequiredViewAsType(source, R.id.control_right, "field 'mControlRight'", MenuViewItem.class);
    target.mControlLeft = Utils.findRequiredViewAsType(source, R.id.control_left, "field 'mControlLeft'", MenuViewItem.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ByRemoteTvInfoActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is dropped before the fields are cleared, marking the binding as spent even
    // though the fields are still being released.
    this.target = null;

    target.mBtnOpenTv = null;
    target.mBtnCloseTv = null;
    target.mBtnMuteOn = null;
    target.mControlUp = null;
    target.mControlDown = null;
    target.mControlCenter = null;
    target.mControlRight = null;
    target.mControlLeft = null;
  }
}
