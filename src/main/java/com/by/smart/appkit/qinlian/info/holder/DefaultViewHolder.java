/*
 * Shows a property that has no dedicated row type: the name as title and the current value as
 * text. For "int" and "bool" types the value is mapped to an entry name from the JSON value list.
 * Tapping shows a toast saying no operation is set for this property, instead of calling the
 * listener.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.qinlian.info.data.DefaultData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class DefaultViewHolder extends AbstractViewHolder<DefaultData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.default_view_item;
    private static final String TAG = "DefaultViewHolder";

    @BindView(R.id.default_item_title)
    TextView propTitle;

    @BindView(R.id.tv_default_value)
    TextView propValue;


    public DefaultViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create " + TAG);
    }

    private void updateDefaultView(DefaultData dataBean) {
        ByLog.d(TAG, "updateDefaultView dataBean.getProp_name():" + dataBean.getProp_name());
        propTitle.setText(dataBean.getProp_name());

        Gson  dataGson = new Gson();
        // The same long value feeds every branch; for "string" rows it is shown as a plain number.
        long currentValue = dataBean.getCurrentValue();
        if (dataBean.getValue_type().equals("string")) {
            propValue.setText(Long.toString(currentValue));
            ByLog.d(TAG, "updateDefaultView propValue:" + currentValue);
        } else if (dataBean.getValue_type().equals("int")) {
            String valueList = dataBean.getValue_list();
            JsonArray array = dataGson.fromJson(valueList, JsonArray.class);
            boolean isSame = false;
            // The first entry whose value equals currentValue wins. For example, with entries
            // valued 1 and 2 and a currentValue of 2, the second entry's name is shown.
            for (JsonElement node : array) {
                DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = dataGson.fromJson(node,
                        DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                // Round-tripping through JSON turns each entry's value into an Integer. Comparing
                // it with the long unboxes and widens it, so the test is numeric: 2 == 2L holds.
                Integer commonValue = dataGson.fromJson(dataGson.toJson(commonPropBean.getValue()), Integer.class);
                if (commonValue == currentValue) {
                    ByLog.d(TAG, "updateDefaultView propValue:" + commonPropBean.getName());
                    propValue.setText(commonPropBean.getName());
                    isSame = true;
                    break;
                }
            }
            // With no matching entry, the raw number is shown.
            if (!isSame) {
                propValue.setText(Long.toString(currentValue));
            }
            ByLog.d(TAG, "common bind int propValue:" + currentValue);
        } else if (dataBean.getValue_type().equals("bool")) {
            //根据度props/list解析再取开关显示对应值
            String valueList = dataBean.getValue_list();
            ByLog.e(TAG, "updateDefaultView valueList:" + valueList);
            JsonArray array = dataGson.fromJson(valueList, JsonArray.class);
            // The raw number is written first as the fallback, and a matching entry in the loop
            // replaces it.
            propValue.setText(Long.toString(currentValue));
            for (JsonElement node : array) {
                DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = dataGson.fromJson(node,
                        DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                // Each entry's value is read as Boolean through the same JSON round trip.
                Boolean itemValue = dataGson.fromJson(dataGson.toJson(commonPropBean.getValue()), Boolean.class);
                ByLog.e(TAG, "updateDefaultView itemValue:" + itemValue + "currentValue:" + currentValue);

                // Any positive value counts as true; zero and negative values pick the entry whose
                // value is false. If no entry fits, the raw number is shown instead.
                if (currentValue > 0) {
                    if (itemValue) {
                        propValue.setText(commonPropBean.getName());
                        break;
                    }
                } else {
                    if (!itemValue) {
                        propValue.setText(commonPropBean.getName());
                        break;
                    }
                }
            }
            ByLog.d(TAG, "common bind bool propValue:" + currentValue);

        } else {
            // Other value types leave the value text unchanged.
            ByLog.w(TAG, "common bind propValue invalid");
        }
    }


    @Override
    public void bind(final DefaultData dataBean) {
        // The view is filled before the click handler is replaced; neither step depends on a
        // listener being set.
        updateDefaultView(dataBean);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps never reach mListener for this row type.
                MyToastUtils.showToast("未配置该属性相关操作");
            }
        });
    }


}
