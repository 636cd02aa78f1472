/*
 * Looks up the scene button by id and stores it in the holder; unbind nulls it and throws if it
 * runs twice.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class QingEditPropSceneAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QingEditPropSceneAdapter.ViewHolder target;

  @UiThread
  public QingEditPropSceneAdapter$ViewHolder_ViewBinding(
      QingEditPropSceneAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws with the quoted field name if the button id is missing or is not a Button.
    target.btnSceneProp = Utils.findRequiredViewAsType(source, R.id.btn_scene_prop_element, "field 'btnSceneProp'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QingEditPropSceneAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSceneProp = null;
  }
}
