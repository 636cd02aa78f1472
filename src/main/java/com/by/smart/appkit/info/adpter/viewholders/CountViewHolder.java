/*
 * Shows a numeric stepper row. For CommonPropService items, bind loads the current value and the
 * Min, Max and Step marks from the value list into the AmountView, then listens for amount
 * changes. A reported amount that differs from the last known one is parsed as float or int
 * according to value_type and sent to the shared listener. With no listener it shows an offline
 * toast and puts the stored value back. mAmountCount holds the last value shown or sent, and it
 * lets the row ignore the value it set itself.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.info.entities.CountData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.AmountView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class CountViewHolder extends AbstractViewHolder<CountData> {
  private static final String TAG = "CountViewHolder";
  @LayoutRes
  public static final int LAYOUT = R.layout.count_view_item;

  @BindView(R.id.tv_info_count)
  TextView title;
  @BindView(R.id.amount_view)
  AmountView amountView;

  /**
   * Compared as text against each reported amount. It starts with a fixed text and is replaced on
   * each successful bind or forwarded change.
   */
  private String mAmountCount = "16";

  public CountViewHolder(View itemView) {
    super(itemView);
    ByLog.d(TAG, "Create CountViewHolder");
  }

  private void changeData(CountData data, String amount) {
    ByLog.d(TAG, "changeData amount:" + amount);
    if (mListener != null) {
      // Updated before the callback so that a later report of this same amount is ignored.
      mAmountCount = amount;
      // Any value_type other than float is parsed as int, so the amount text must then be a whole
      // number or parseInt throws.
      if (data.getValue_type().equals("float")) {
        mListener.onDeviceCommonPropChanged(data, Float.parseFloat(amount));
      } else {
        ByLog.d(TAG, "changeData int type amount:" + amount);
        mListener.onDeviceCommonPropChanged(data, Integer.parseInt(amount));
      }
    } else {
      MyToastUtils.showToast("设备离线，无法更改设置！");
      // Puts the stepper back to the item's stored value because nothing was sent; mAmountCount
      // stays as it was.
      amountView.setInitValue(data.getPropValue());
    }
  }

  private void updateCommonCountData(CountData dataBean) {
    try {
      String valueList = dataBean.getCommon_value_list();
      ByLog.e(TAG, "updateCommonCountData valueList:" + valueList);

      if (dataBean.getDisplay_name()!=null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
        title.setText(dataBean.getDisplay_name());
      } else if (dataBean.getProp() != null) {
        title.setText(dataBean.getProp());
      } else {
        title.setText("");
      }

      Gson gson = new Gson();
      // valueList must be a JSON array of objects, each with a mark and a value. Marks other than
      // Min, Max and Step are skipped.
      JsonArray  elementList =  gson.fromJson(valueList, JsonArray.class);
      if (dataBean.getValue_type().equals("float")) {
        Float propValue =  gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()), Float.class);
        // setType gets false for float values here and true for int values in the branch below.
        amountView.setType(false);
        mAmountCount = Float.toString(propValue);
        amountView.setInitValue(mAmountCount);
        //解析valueList, 对于about of step相关控件初始化
        for (JsonElement element : elementList) {
          DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean =  gson.fromJson(element, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
          // The mark is compared with equals on the mark itself, so an entry without a mark throws
          // and ends the whole setup.
          if (commonPropBean.getMark().equals("Min")) {
            // Min, Max and Step are read as Float, so a fractional limit is kept.
            Float minValue =  gson.fromJson(gson.toJson(commonPropBean.getValue()), Float.class);

            amountView.setFloatMinValue(minValue);
          } else if (commonPropBean.getMark().equals("Max")) {
            Float maxValue =  gson.fromJson(gson.toJson(commonPropBean.getValue()), Float.class);
            amountView.setFloatMaxValue(maxValue);

          } else if (commonPropBean.getMark().equals("Step")) {
            Float stepValue =  gson.fromJson(gson.toJson(commonPropBean.getValue()), Float.class);
            amountView.setStep(stepValue);
          }
        }
      } else if (dataBean.getValue_type().equals("int")) {
        // A value_type that is neither float nor int parses the list but leaves the stepper
        // untouched.
        amountView.setType(true);
        Integer propValue =  gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()), Integer.class);
        mAmountCount = Integer.toString(propValue);
        amountView.setInitValue(mAmountCount);

        //解析valueList, 对于about of step相关控件初始化
        for (JsonElement element : elementList) {
          DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean =  gson.fromJson(element, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
          if (commonPropBean.getMark().equals("Min")) {
            Integer minValue =  gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
            amountView.setMinValue(minValue);
          } else if (commonPropBean.getMark().equals("Max")) {
            Integer maxValue =  gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
            amountView.setMaxValue(maxValue);
          } else if (commonPropBean.getMark().equals("Step")) {
            Integer stepValue =  gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
            amountView.setStep(stepValue.intValue());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void bind(CountData dataBean) {
    ByLog.d(TAG, "bind");
    // Only CommonPropService items fill the views; others keep whatever the recycled holder
    // showed.
    if (dataBean.getServiceName().contains("CommonPropService")) { //通用数据
      updateCommonCountData(dataBean);
    }

    // Each bind replaces the previous listener, so a change always refers to the item bound last.
    amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
      @Override
      public void onAmountChange(View view, String amount) {
          // Equal text means this amount is already known, for example the value just set by
          // setInitValue, so nothing is sent. Because text is compared, "16" and "16.0" count as
          // different.
          if (amount.equals(mAmountCount)) {
            ByLog.d(TAG, "bind amount:" + amount);
          } else {
            if (dataBean.getServiceName().contains("CommonPropService")) { //通用数据
              changeData(dataBean, amount);
            }
          }
      }
    });
  }
}
