/*
 * Shows one action row. For items whose service name contains CommonPropService, it fills the
 * title, the arrow and an optional value text. A click then passes the item to the shared listener
 * with the serviceAction command. Any other service only logs while binding, so the row keeps
 * whatever this recycled holder showed before, and its click either does nothing or shows the
 * offline toast.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.PageInfoBean;
import com.by.smart.appkit.info.entities.ActionData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

public class ActionViewHolder extends AbstractViewHolder<ActionData> {
  private static final String TAG = "ActionViewHolder";
  @LayoutRes
  public static final int LAYOUT = R.layout.action_view_item;

  @BindView(R.id.tv_action_name)
  TextView itemName;


  @BindView(R.id.iv_action_arrow)
  ImageView actionRight;

  @BindView(R.id.tv_prop_value)
  TextView itemValue;


  public ActionViewHolder(View itemView) {
    super(itemView);
    ByLog.d(TAG, "Create ActionViewHolder");
  }

  @Override
  public void bind(ActionData dataBean) {

    // The null check runs before contains, so an item with no service name only logs instead of
    // throwing.
    if ((dataBean.getServiceName() == null) || (!dataBean.getServiceName().contains("CommonPropService"))) {
      ByLog.d(TAG, "invalid service");
    } else { //通用数据
      ByLog.d(TAG,"common bind prop:"+dataBean.getProp());

      // The title falls back from display name to prop to empty text, so a recycled row never
      // keeps an old title.
      if (dataBean.getDisplay_name()!=null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
        itemName.setText(dataBean.getDisplay_name());
      } else if (dataBean.getProp() != null) {
        itemName.setText(dataBean.getProp());
      } else {
        itemName.setText("");
      }

      PageInfoBean ui_conf_data = dataBean.getUi_conf_data();
      // When no new page is needed the arrow is INVISIBLE rather than GONE, so it still takes its
      // space and the row layout stays the same.
      if (ui_conf_data != null && ui_conf_data.isNeed_new_page()) {
        actionRight.setVisibility(View.VISIBLE);
      } else {
        actionRight.setVisibility(View.INVISIBLE);
      }

      // When show_value is off, itemValue is cleared.
      if (ui_conf_data != null && ui_conf_data.isShow_value()) {
        try {
          Gson gson = new Gson();
          // The current value is written back to JSON and read again as the Java type named by
          // value_type; a null value_type throws here and is handled by the catch below.
          String propsResult = gson.toJson(dataBean.getCommon_curr_value());

          if (dataBean.getValue_type().equals("bool")) {
            Boolean propValue =  gson.fromJson(propsResult, Boolean.class);
            itemValue.setText(Boolean.toString(propValue));
          } else if (dataBean.getValue_type().equals("int")) {
            Integer propValue =  gson.fromJson(propsResult, Integer.class);
            itemValue.setText(Integer.toString(propValue));
            ByLog.d(TAG, "updateCommonFirmware int propValue:" + propValue);
          } else if (dataBean.getValue_type().equals("string")) {
            String propValue =  gson.fromJson(propsResult, String.class);
            itemValue.setText(propValue);
          }else {
            ByLog.d(TAG, "unsupported value type");
            itemValue.setText("异常");
          }
        } catch (Exception e) {
          e.printStackTrace();
          itemValue.setText("异常");
        }
      } else {
        itemValue.setText("");
      }

    }
    itemView.setOnClickListener(new View.OnClickListener() { //点击item上下文事件

      @Override
      public void onClick(View v) {
        // A null listener is treated as the device being offline, so the click only shows a toast.
        if (mListener != null) {
          if (dataBean.getServiceName() != null && dataBean.getServiceName().contains("CommonPropService")) {
            mListener.onActionCommand(dataBean, "serviceAction");
          }
        } else {
          MyToastUtils.showToast("设备离线，无法进行操作！");
          ByLog.d(TAG, "Toast offline");
        }
      }
    });
  }
}
