/*
 * Shows a time-value row. bind fills the title and the current text for CommonPropService items.
 * Tapping the value opens a 24-hour TimePickerDialog seeded from that text unless the item is
 * read-only. The picked time, formatted as HH:mm, goes to the shared listener, or an offline toast
 * appears when no listener is set. The dialog reads its start time from the displayed text, not
 * from the fields, so whatever bind wrote there decides whether the picker can open.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.DatePickerData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.TimeParser;
import com.google.gson.Gson;

import java.util.Calendar;

public class DatePickerViewHolder extends AbstractViewHolder<DatePickerData> {
  private static final String TAG = "DatePickerViewHolder";
  @LayoutRes
  public static final int LAYOUT = R.layout.date_picker_info_item;

  @BindView(R.id.tv_date_picker_name)
  TextView tvMainTitle;

  @BindView(R.id.tv_prop_value)
  TextView tvCurrentValue;

  private String mValueType;
  private String mCurrentValue;

  public DatePickerViewHolder(View itemView) {
    super(itemView);
    ByLog.d(TAG, "Create DatePickerViewHolder");
  }

  private void showTimePickerPopup(DatePickerData data) {
    try {
      // tvCurrentValue显示当前时间
      String currentTimeStr = tvCurrentValue.getText().toString().trim();
      TimeParser timeParser = new TimeParser();
      if (timeParser.isValidTime(currentTimeStr)) {
        // 解析当前时间
        Calendar currentTime = timeParser.parseTime(currentTimeStr);
        if (currentTime != null) {
          // 获取小时和分钟信息
          int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
          int currentMinute = currentTime.get(Calendar.MINUTE);

          TimePickerDialog timePickerDialog = new TimePickerDialog(itemView.getContext(), (view, hourOfDay, minute) -> {
            // Zero-padded, so hour 9 and minute 5 become "09:05".
            String selectedTime = String.format("%02d:%02d", hourOfDay, minute);
            // 进行选择的时间更新操作
            ByLog.d(TAG, "showTimePickerPopup Selected time: " + selectedTime);
            if (mListener != null) {
              // The selected text is sent as is. The displayed value is not changed here, so it
              // updates only on a later bind.
              mListener.onDeviceCommonPropChanged(data, selectedTime);
            } else {
              MyToastUtils.showToast("设备离线，无法更改设置！");
            }
          }, currentHour, currentMinute,true); // 24 hour view
          // true: 采用24小时制显示,false: 采用12小时制显示
          timePickerDialog.show();
        } else {
          MyToastUtils.showToast("时间解析失败");
        }
      } else {
        MyToastUtils.showToast("格式异常,请检查格式hh:mm");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateCommonDatePicker(DatePickerData dataBean) {
    try {
      if (dataBean.getDisplay_name()!=null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
        ByLog.e(TAG, "updateCommonDatePicker dataBean.getDisplay_name():" + dataBean.getDisplay_name());
        tvMainTitle.setText(dataBean.getDisplay_name());
      } else if (dataBean.getProp() != null) {
        tvMainTitle.setText(dataBean.getProp());
        ByLog.e(TAG, "updateCommonDatePicker dataBean.getProp():" + dataBean.getProp());
      } else {
        tvMainTitle.setText("");
      }

      Gson gson = new Gson();
      mValueType = dataBean.getValue_type();
      ByLog.e(TAG, "updateCommonDatePicker valueType:" + mValueType);
      // Only string values are accepted. Any other type shows "invalid" and resets mValueType to
      // string.
      if (dataBean.getValue_type().equals("string")) {
        String currentValue = gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()), String.class);
        ByLog.d(TAG, "updateCommonDatePicker string currentValue:" + currentValue);
        mCurrentValue = currentValue;
      } else {
        ByLog.w(TAG, "updateCommonDatePicker invalid value type");
        mCurrentValue = "invalid";
        mValueType = "string";
      }

      tvCurrentValue.setText(mCurrentValue);
    } catch (Exception e) {
      e.printStackTrace();
      MyToastUtils.showToast("数据解析异常，请检查设备类型是否匹配！");
    }
  }

  @Override
  public void bind(DatePickerData dataBean) {

    // Other services skip filling, but the click handler below is still attached.
    if (dataBean.getServiceName().contains("CommonPropService")) { //通用数据
      updateCommonDatePicker(dataBean);
    }

    tvCurrentValue.setOnClickListener(new View.OnClickListener() { //tvPicTag item上下文事件
      @Override
      public void onClick(View v) {
        // A setup value of 0 makes the property read-only; any other value allows editing.
        if (dataBean.getSetup() == 0) {
          ByLog.d(TAG, "onClick read only");
          MyToastUtils.showCustomToast("此属性只读，不可更改！",3, Toast.LENGTH_LONG);
        } else {
          showTimePickerPopup(dataBean);
        }
      }
    });
  }
}
