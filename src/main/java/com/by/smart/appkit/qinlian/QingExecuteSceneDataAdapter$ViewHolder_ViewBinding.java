/*
 * Wires the three views of one execute-scene list row into a
 * QingExecuteSceneDataAdapter.ViewHolder and clears them again. The constructor looks up each view
 * by id in the given row view. unbind nulls the holder's fields and then drops the target, so a
 * second unbind throws.
 */
package com.by.smart.appkit.qinlian;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingExecuteSceneDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingExecuteSceneDataAdapter.ViewHolder target;

  @UiThread
  public QingExecuteSceneDataAdapter$ViewHolder_ViewBinding(QingExecuteSceneDataAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_qing_content, "field 'tvContent'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_id_no, "field 'tvName'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    QingExecuteSceneDataAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a repeated call fails here instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvContent = null;
    target.tvName = null;
    target.ivStatus = null;

    this.target = null;
  }
}
