/*
 * Assigns the eight @BindView fields of HotelMainActivity by looking up each id in a root view,
 * and sets them back to null on unbind. ButterKnife.bind(this) in onCreate leads here, so it must
 * run after setContentView for the lookups to find their views.
 */
package com.by.smart.appkit.transfer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class HotelMainActivity_ViewBinding implements Unbinder {
  private HotelMainActivity target;

  @UiThread
  public HotelMainActivity_ViewBinding(HotelMainActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HotelMainActivity_ViewBinding(HotelMainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type, and the error
    // message names the field.
    target.mEtMainIP = Utils.findRequiredViewAsType(source, R.id.et_hotel_main_ip, "field 'mEtMainIP'", EditText.class);
    target.mEtSubnetMask = Utils.findRequiredViewAsType(source, R.id.et_subnet_mask, "field 'mEtSubnetMask'", EditText.class);
    target.mEtGateway = Utils.findRequiredViewAsType(source, R.id.et_default_gateway, "field 'mEtGateway'", EditText.class);
    target.mEtIpLeft = Utils.findRequiredViewAsType(source, R.id.et_split_left, "field 'mEtIpLeft'", EditText.class);
    target.mEtIpRight = Utils.findRequiredViewAsType(source, R.id.et_split_right, "field 'mEtIpRight'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_avoid_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mRlCreate = Utils.findRequiredViewAsType(source, R.id.rl_create_item, "field 'mRlCreate'", RelativeLayout.class);
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_config, "field 'mBtnSave'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotelMainActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtMainIP = null;
    target.mEtSubnetMask = null;
    target.mEtGateway = null;
    target.mEtIpLeft = null;
    target.mEtIpRight = null;
    target.mRecyclerView = null;
    target.mRlCreate = null;
    target.mBtnSave = null;
  }
}
