/*
 * Connects the two view fields of LocalLinkageSendInfoActivity to their layout views by id, and
 * clears them again on unbind.
 */
package com.by.smart.appkit.configModule;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class LocalLinkageSendInfoActivity_ViewBinding implements Unbinder {
  private LocalLinkageSendInfoActivity target;

  @UiThread
  public LocalLinkageSendInfoActivity_ViewBinding(LocalLinkageSendInfoActivity target) {
    // Looks the views up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalLinkageSendInfoActivity_ViewBinding(LocalLinkageSendInfoActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is absent or has another type, and names the field
    // in the message.
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.btn_send_continue, "field 'mBtnSend'", Button.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_linkage_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalLinkageSendInfoActivity target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSend = null;
    target.mRecyclerView = null;
  }
}
