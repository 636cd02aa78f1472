/*
 * Connects FirmwareViewHolder's name text, value text and arrow image to the row's views by id,
 * and releases them on unbind. Each lookup throws if the view is missing or has another type, so
 * the layout must hold all three.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class FirmwareViewHolder_ViewBinding implements Unbinder {
  private FirmwareViewHolder target;

  @UiThread
  public FirmwareViewHolder_ViewBinding(FirmwareViewHolder target, View source) {
    this.target = target;

    target.itemName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'itemName'", TextView.class);
    target.propValue = Utils.findRequiredViewAsType(source, R.id.tv_version_code, "field 'propValue'", TextView.class);
    target.actionRight = Utils.findRequiredViewAsType(source, R.id.iv_version_code, "field 'actionRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemName = null;
    target.propValue = null;
    target.actionRight = null;
  }
}
