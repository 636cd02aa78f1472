/*
 * Shows one property row as a title plus the current value; for int and bool values it searches a
 * JSON list of named options so the row can show the option's name instead of the raw number or
 * flag. bind fills the row only when the service name contains CommonPropService. After that it
 * attaches a click listener that just shows a toast, so clicking this row never starts an action.
 * The two TextViews are assigned by DefaultViewHolder_ViewBinding.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.info.entities.DefaultData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Iterator;
import java.util.Objects;

public class DefaultViewHolder extends AbstractViewHolder<DefaultData> {
    /**
     * Views handed to this holder must contain default_item_title and tv_default_value, because
     * the binding class requires both ids.
     */
    public static final @LayoutRes
    int LAYOUT = R.layout.default_view_item;
    private static final String TAG = "DefaultViewHolder";


    @BindView(R.id.default_item_title)
    TextView propTitle;

    @BindView(R.id.tv_default_value)
    TextView propValue;

    public DefaultViewHolder(final View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create DefaultViewHolder");
    }

    private void updateDefaultView(DefaultData data) {
        propTitle.setText(data.getDisplay_name());

        Gson gson = new Gson();
        // The current value is written back to JSON so it can be read again as the type named by
        // value_type; for example, a raw 2.0 becomes "2.0" and is read as Integer 2.
        String json = gson.toJson(data.getCommon_curr_value());
        if (data.getValue_type().equals("string")) {
            String value = gson.fromJson(json, String.class);
            propValue.setText(value);
            ByLog.d(TAG, "common bind propValue:" + value);
        } else if (data.getValue_type().equals("int")) {
            // json中，value为number类型时，其解析结果为double
            Integer value = gson.fromJson(json, Integer.class);
            // common_value_list is a JSON array of option objects, each read as a CommonPropBean;
            // with options [{value 0, name Off}, {value 1, name On}] and a current value of 1, the
            // loop stops at the second option and shows On.
            String valueList = data.getCommon_value_list();
            JsonArray valueListJsonArray = gson.fromJson(valueList, JsonArray.class);
            Iterator<JsonElement> iterator = valueListJsonArray.iterator();
            boolean find = false;
            while (iterator.hasNext()) {
                JsonElement next = iterator.next();
                DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = gson.fromJson(next, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                // The option's value takes the same JSON round trip, so an option holding 1.0
                // still equals the Integer 1 read from the current value.
                Integer valueStr = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                if (Objects.equals(valueStr, value)) {
                    propValue.setText(commonPropBean.getName());
                    find = true;
                    break;
                }
            }
            // When no option matches, the number itself is shown, e.g. "7".
            if (!find) {
                propValue.setText(Integer.toString(value));
            }

            ByLog.d(TAG, "common bind int propValue:" + value);
        } else if (data.getValue_type().equals("bool")) {
            // Same lookup as the int branch, matching true or false against each option's value.
            Boolean value = gson.fromJson(json, Boolean.class);
            String valueList = data.getCommon_value_list();
            JsonArray valueListJsonArray = gson.fromJson(valueList, JsonArray.class);
            Iterator<JsonElement> iterator = valueListJsonArray.iterator();
            boolean find = false;
            while (iterator.hasNext()) {
                JsonElement next = iterator.next();
                DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = gson.fromJson(next, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                Boolean valueStr = gson.fromJson(gson.toJson(commonPropBean.getValue()), Boolean.class);
                if (Objects.equals(valueStr, value)) {
                    propValue.setText(commonPropBean.getName());
                    find = true;
                    break;
                }
            }
            // When no option matches, the text is "true" or "false".
            if (!find) {
                propValue.setText(Boolean.toString(value));
            }

            ByLog.d(TAG, "common bind bool propValue:" + value);
        } else {
            // propValue is not touched here, so it keeps whatever text it held before.
            ByLog.w(TAG, "common bind propValue invalid");
        }

    }

    @Override
    public void bind(DefaultData data) {
        // Rows from other services only get a log line; neither TextView changes.
        if (data.getServiceName().contains("CommonPropService")) {
            ByLog.d(TAG, "bind getDisplay_name:" + data.getDisplay_name());
            updateDefaultView(data);
        } else {
            ByLog.d(TAG, "bind invalid data");
        }

        // Set on every bind, replacing the earlier listener, whatever the service name.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyToastUtils.showToast("未配置该属性相关操作");
            }
        });
    }


}
