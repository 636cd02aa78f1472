/*
 * Binds the views of an EditProjectActivity layout to that activity's fields, then clears them
 * again. The two-argument constructor looks up each view by id under a source view and stores it,
 * cast to the expected widget class, in the matching activity field. The one-argument constructor
 * passes the activity window's decor view as that source. unbind releases the activity and nulls
 * every field the constructor set, and it can succeed only once per binding.
 */
package com.by.smart.appkit.userModule;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class EditProjectActivity_ViewBinding implements Unbinder {
  private EditProjectActivity target;

  @UiThread
  public EditProjectActivity_ViewBinding(EditProjectActivity target) {
    // The decor view spans the whole window, so the activity's content view must already be set
    // when this runs, or every lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProjectActivity_ViewBinding(EditProjectActivity target, View source) {
    this.target = target;

    // Each lookup throws if no view with that id exists under source, or if the view is not of the
    // given class. The quoted field name is used only in that error message.
    target.mTvCommonMode = Utils.findRequiredViewAsType(source, R.id.tv_common_mode, "field 'mTvCommonMode'", TextView.class);
    target.mTvQingMode = Utils.findRequiredViewAsType(source, R.id.tv_qing_mode, "field 'mTvQingMode'", TextView.class);
    target.mEtProjectName = Utils.findRequiredViewAsType(source, R.id.et_project_name, "field 'mEtProjectName'", EditText.class);
    target.mTvChooseGroup = Utils.findRequiredViewAsType(source, R.id.tv_choose_group, "field 'mTvChooseGroup'", TextView.class);
    // Each chooser label is bound together with its hint label, which has its own id.
    target.mTvGroupHint=Utils.findRequiredViewAsType(source,R.id.tv_group_default_hit,"field 'mTvGroupHint'",TextView.class);
    target.mTvChooseBrand = Utils.findRequiredViewAsType(source, R.id.tv_choose_brand, "field 'mTvChooseBrand'", TextView.class);
    target.mTvBrandHint=Utils.findRequiredViewAsType(source,R.id.tv_brand_default_hit,"field 'mTvBrandHint'",TextView.class);
    target.mTvChooseProvince = Utils.findRequiredViewAsType(source, R.id.tv_province_name, "field 'mTvChooseProvince'", TextView.class);
    target.mTvProvinceHint=Utils.findRequiredViewAsType(source,R.id.tv_province_hint,"field 'mTvProvinceHint'",TextView.class);
    target.mTvChooseCity = Utils.findRequiredViewAsType(source, R.id.tv_city_name, "field 'mTvChooseCity'", TextView.class);
    target.mTvCityHint=Utils.findRequiredViewAsType(source,R.id.tv_city_hint,"field 'mTvCityHint'",TextView.class);
    target.mTvChooseArea = Utils.findRequiredViewAsType(source, R.id.tv_area_name, "field 'mTvChooseArea'", TextView.class);
    target.mTvAreaHint = Utils.findRequiredViewAsType(source,R.id.tv_area_hint,"field 'mTvAreaHint'",TextView.class);
    target.mEtProjectAdd = Utils.findRequiredViewAsType(source, R.id.et_project_address, "field 'mEtProjectAdd'", EditText.class);

    target.mEtProjectTel = Utils.findRequiredViewAsType(source, R.id.et_project_tel, "field 'mEtProjectTel'", EditText.class);
    target.mEtProjectIntro = Utils.findRequiredViewAsType(source, R.id.et_project_intr, "field 'mEtProjectIntro'", EditText.class);
    target.mTvChooseClient = Utils.findRequiredViewAsType(source, R.id.tv_service_name, "field 'mTvChooseClient'", TextView.class);

    // The list, the create-item row and the save button are bound the same way, so any of them
    // missing from the layout fails the whole binding.
    target.mRvAddProject = Utils.findRequiredViewAsType(source, R.id.rv_add_project_list, "field 'mRvAddProject'", RecyclerView.class);
    target.mRlCreateItem = Utils.findRequiredViewAsType(source, R.id.rl_create_item, "field 'mRlCreateItem'", RelativeLayout.class);
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_config, "field 'mBtnSave'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The activity is read into a local before target is nulled, so the fields can still be
    // cleared through it.
    EditProjectActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer refers to any bound view, so touching one of these fields
    // later gives a NullPointerException.
    target.mTvCommonMode = null;
    target.mTvQingMode = null;
    target.mEtProjectName = null;
    target.mTvChooseGroup = null;
    target.mTvGroupHint=null;
    target.mTvChooseBrand = null;
    target.mTvBrandHint=null;
    target.mTvChooseProvince = null;
    target.mTvProvinceHint=null;
    target.mTvChooseCity = null;
    target.mTvCityHint=null;
    target.mTvChooseArea = null;
    target.mTvAreaHint=null;
    target.mEtProjectAdd = null;
    target.mEtProjectTel=null;
    target.mEtProjectIntro=null;
    target.mTvChooseClient = null;
    target.mRvAddProject = null;
    target.mRlCreateItem = null;
    target.mBtnSave = null;
  }
}
