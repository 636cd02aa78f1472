/*
 * Draws one device property as a row with a title, a value label and a switch, and turns user
 * toggles into property-change requests. bind draws the row from the property's JSON option list
 * and current value, then installs a toggle listener. A toggle goes through dispatchCheckedChange
 * to checkCommonProp, which forwards 1 or 0 to the holder's listener. For a property without write
 * access it instead shows a toast and redraws the row, so the switch returns to the stored value.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.data.SwitchData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.kyleduo.switchbutton.SwitchButton;

public class SwitchViewHolder extends AbstractViewHolder<SwitchData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.switch_view_item;
    private static final String TAG = "SwitchViewHolder";
    @BindView(R.id.tv_switch_title)
    TextView title;
    @BindView(R.id.tv_switch_prop_value)
    TextView propValue;
    @BindView(R.id.sb_button)
    SwitchButton switchButton;

    public SwitchViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create SwitchViewHolder");
    }

    /**
     * Finds the option in value_list whose value equals the current value, shows its name and sets
     * the switch without firing the toggle listener. Errors are caught and printed, which can
     * leave the row partly drawn. If no option matches, the label and switch keep their previous
     * state.
     */
    private void updateCommonProp(final SwitchData dataBean) {
        try {
            String valueList = dataBean.getValue_list();
            ByLog.e(TAG, "updateCommonProp valueList:" + valueList);

            title.setText(dataBean.getProp_name());
            ByLog.e(TAG, "updateCommonProp dataBean.getProp_name():" + dataBean.getProp_name() + ", currentValue:" + dataBean.getCurrentValue());

            Gson gson = new Gson();
            JsonArray arr = gson.fromJson(valueList, JsonArray.class);
            if (dataBean.getValue_type().equals("bool")) {
                // Only a stored 1 counts as true. Each option value is re-read as a Boolean, and
                // the first one equal to that state wins.
                Boolean currentValue = dataBean.getCurrentValue() == 1;
                ByLog.d(TAG, "updateCommonProp bool type, currentValue:" + currentValue);

                for (JsonElement element : arr) {
                    QingPropUiBean.CommonPropBean propBean = gson.fromJson(element, QingPropUiBean.CommonPropBean.class);
                    Boolean convertValue = gson.fromJson(gson.toJson(propBean.getValue()), Boolean.class);
                    String convertName = propBean.getName();
                    if (convertValue.equals(currentValue)) {
                        propValue.setText(convertName);
                        switchButton.setCheckedNoEvent(convertValue);
                        break;
                    }
                }
            } else if (dataBean.getValue_type().equals("int")) {
                int currentValue = (int) dataBean.getCurrentValue();
                ByLog.d(TAG, "updateCommonProp integer type, currentValue:" + currentValue);

                for (JsonElement element : arr) {
                    QingPropUiBean.CommonPropBean propBean = gson.fromJson(element, QingPropUiBean.CommonPropBean.class);
                    Integer convertValue = gson.fromJson(gson.toJson(propBean.getValue()), Integer.class);
                    String convertName = propBean.getName();
                    // Example: options [{name:"Off",value:0},{name:"On",value:1}] with current
                    // value 1 match the second entry, so "On" shows and the switch is checked,
                    // since only value 1 checks it.
                    if (currentValue == convertValue) {
                        propValue.setText(convertName);
                        switchButton.setCheckedNoEvent(convertValue == 1);
                        break;
                    }
                }
            } else {
                ByLog.w(TAG, "updateCommonProp invalid value type");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bind(SwitchData dataBean) {
        // The listener is replaced on every bind, so a reused holder reports toggles against the
        // latest dataBean.
        updateCommonProp(dataBean);
        //设置开关监听
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ByLog.d(TAG, "onCheckedChanged");
                if (mListener != null) {
                    dispatchCheckedChange(SwitchViewHolder.this, dataBean, isChecked);
                }
            }
        });
    }

    private void checkCommonProp(final SwitchData dataBean, boolean isChecked) {
        // Access is a substring test for "write". Redrawing from the unchanged dataBean resets the
        // switch without firing the listener again.
        if (!dataBean.getAccess().contains("write")) {
            ByLog.w(TAG, "checkCommonProp read only");
            MyToastUtils.showToast(dataBean.getProp_name() + "只读，不可更改!");
            updateCommonProp(dataBean);
        } else {
            // Writable switches always send an integer, 1 or 0, whatever their value_type.
            int convertValue = isChecked ? 1 : 0;
            ByLog.w(TAG, "checkCommonProp int type,convertValue:" + convertValue);
            mListener.onDeviceCommonPropChanged(dataBean, convertValue);
        }
    }

    static void dispatchCheckedChange(SwitchViewHolder holder, SwitchData dataBean, boolean isChecked) {
        holder.checkCommonProp(dataBean, isChecked);
    }
}
