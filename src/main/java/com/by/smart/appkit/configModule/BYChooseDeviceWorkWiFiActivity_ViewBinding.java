/*
 * Binds the five form views of BYChooseDeviceWorkWiFiActivity (SSID and password inputs, checkbox,
 * next button and Wi-Fi list icon) to the activity's fields by resource ID, and clears those
 * fields again in unbind.
 */
package com.by.smart.appkit.configModule;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class BYChooseDeviceWorkWiFiActivity_ViewBinding implements Unbinder {
  private BYChooseDeviceWorkWiFiActivity target;

  @UiThread
  public BYChooseDeviceWorkWiFiActivity_ViewBinding(BYChooseDeviceWorkWiFiActivity target) {
    // The window's decor view is the search root, so every ID must exist somewhere in the
    // activity's content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYChooseDeviceWorkWiFiActivity_ViewBinding(BYChooseDeviceWorkWiFiActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view is not of the given class; the quoted
    // field name goes into that error message.
    target.etSSID = Utils.findRequiredViewAsType(source, R.id.etSSID, "field 'etSSID'", EditText.class);
    target.etPsw = Utils.findRequiredViewAsType(source, R.id.etPsw, "field 'etPsw'", EditText.class);
    target.cbLaws = Utils.findRequiredViewAsType(source, R.id.cbLaws, "field 'cbLaws'", CheckBox.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", Button.class);
    target.imgWiFiList = Utils.findRequiredViewAsType(source, R.id.imgWiFiList, "field 'imgWiFiList'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYChooseDeviceWorkWiFiActivity target = this.target;
    // A second unbind fails here because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSSID = null;
    target.etPsw = null;
    target.cbLaws = null;
    target.btnNext = null;
    target.imgWiFiList = null;
  }
}
