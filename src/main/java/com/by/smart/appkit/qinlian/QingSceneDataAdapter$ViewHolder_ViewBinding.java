/*
 * Fills the content text, id text and status image of a QingSceneDataAdapter.ViewHolder from a row
 * view by id, and nulls them on unbind. It looks up the same three ids as the execute-scene row
 * holder, and both adapters inflate the same row layout.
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

public class QingSceneDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingSceneDataAdapter.ViewHolder target;

  @UiThread
  public QingSceneDataAdapter$ViewHolder_ViewBinding(QingSceneDataAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_qing_content, "field 'tvContent'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_id_no, "field 'tvName'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    QingSceneDataAdapter.ViewHolder target = this.target;
    // Throws if the bindings were already released, so unbind can succeed at most once per binding
    // object.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvContent = null;
    target.tvName = null;
    target.ivStatus = null;

    this.target = null;
  }
}
