/*
 * Shows a numeric property with a stepper. On bind it sets the title and reads the current value
 * as a float or an int, depending on the value type. It then sets the stepper's limits and step
 * from the JSON entries in the value list. Changes from the stepper come back through a listener,
 * which parses the text and sends it on as a property change. mAmountCount holds the last text
 * shown or sent, so the listener can tell a real change from a repeat.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.data.CountData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.view.AmountView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CountViewHolder extends AbstractViewHolder<CountData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.count_view_item;
    private static final String TAG = "CountViewHolder";

    @BindView(R.id.tv_info_count)
    TextView title;

    @BindView(R.id.amount_view)
    AmountView amountView;

    /**
     * Text of the value last shown or sent; it is "16" only until the first bind sets it.
     */
    private String mAmountCount = "16";

    public CountViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create " + TAG);
    }


    /**
     * Any value type other than "float" is parsed as an int, so the stepper must report
     * whole-number text for such rows.
     */
    private void changeData(CountData dataBean, String amount) {
        ByLog.d(TAG, "changeData amount:" + amount);
        if (mListener != null) {
            if (dataBean.getValue_type().equals("float")) {
                mListener.onDeviceCommonPropChanged(dataBean, Float.parseFloat(amount));
            } else {
                ByLog.d(TAG, "changeData int type amount:" + amount);
                mListener.onDeviceCommonPropChanged(dataBean, Integer.parseInt(amount));

            }
        }
    }

    private void updateCommonCountData(CountData dataBean) {
        try {
            String valueList = dataBean.getValue_list();
            ByLog.e(TAG, "updateCommonCountData valueList:" + valueList);
            if (dataBean.getProp_name() != null && !TextUtils.isEmpty(dataBean.getProp_name())) {
                title.setText(dataBean.getProp_name());
                ByLog.e(TAG, "updateCommonCountData dataBean.getProp_name():" + dataBean.getProp_name());
            } else {
                title.setText("");
            }
            Gson infoDataGson = new Gson();
            // Gson returns null for a null string, so a missing value list ends in the catch
            // below, after the title and initial value have been set.
            JsonArray array = infoDataGson.fromJson(valueList, JsonArray.class);
            if (dataBean.getValue_type().equals("float")) {
                // The float is taken from the first four original bytes in little-endian order.
                // For example, 00 00 80 3F gives 1.0 and the text "1.0". Fewer than four bytes
                // throws and lands in the catch.
                float currentValue = ByteBuffer.wrap(dataBean.getOriginalBytes()).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                amountView.setType(false);
                // mAmountCount is set before setInitValue. If the stepper reports this value to a
                // listener still attached from an earlier bind, the equality check there skips it.
                mAmountCount = Float.toString(currentValue);
                ByLog.e(TAG, "updateCommonCountData currentValue:" + currentValue+",mAmountCount:" +mAmountCount);
                amountView.setInitValue(mAmountCount);
                // Only entries marked "Min", "Max" or "Step" change the stepper, and others are
                // ignored. A later entry with the same mark overrides an earlier one.
                for (JsonElement node : array) {
                    DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = infoDataGson.fromJson(node,
                            DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                    if (commonPropBean.getMark().equals("Min")) {
                        // Min, Max and Step for float rows are read as Float.
                        Float value = infoDataGson.fromJson(infoDataGson.toJson(commonPropBean.getValue()), Float.class);
                        amountView.setFloatMinValue(value);

                    } else if (commonPropBean.getMark().equals("Max")) {
                        Float value = infoDataGson.fromJson(infoDataGson.toJson(commonPropBean.getValue()), Float.class);
                        amountView.setFloatMaxValue(value);

                    } else if (commonPropBean.getMark().equals("Step")) {
                        Float value = infoDataGson.fromJson(infoDataGson.toJson(commonPropBean.getValue()), Float.class);
                        amountView.setStep(value);

                    }
                }
            } else if (dataBean.getValue_type().equals("int")) {
                amountView.setType(true);
                // The long value is cast to int, so only its low 32 bits count; for example, 5
                // gives "5".
                mAmountCount = Integer.toString((int) dataBean.getCurrentValue());
                amountView.setInitValue(mAmountCount);

                for (JsonElement node : array) {
                    QingPropUiBean.CommonPropBean commonPropBean = infoDataGson.fromJson(node, QingPropUiBean.CommonPropBean.class);

                    if (commonPropBean.getMark().equals("Min")) {

                        // Each value is written back to JSON and read as Integer, which converts
                        // whatever type getValue returns. The int path uses a different entry
                        // class from the float path.
                        Integer value = infoDataGson.fromJson(infoDataGson.toJson(commonPropBean.getValue()), Integer.class);
                        amountView.setMinValue(value);

                    } else if (commonPropBean.getMark().equals("Max")) {
                        Integer value = infoDataGson.fromJson(infoDataGson.toJson(commonPropBean.getValue()), Integer.class);
                        amountView.setMaxValue(value);

                    } else if (commonPropBean.getMark().equals("Step")) {
                        Integer value = infoDataGson.fromJson(infoDataGson.toJson(commonPropBean.getValue()), Integer.class);

                        amountView.setStep(value);

                    }
                }
            }

        } catch (Exception e) {
            // A failure part-way keeps whatever title, value and limits were already applied.
            e.printStackTrace();
        }

    }


    @Override
    public void bind(final CountData dataBean) {
        ByLog.d(TAG, "bind");
        // The view is filled before this holder's new listener is attached.
        updateCommonCountData(dataBean);
        amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, String amount) {

                // The same text as the last value shown is skipped, so showing a value never
                // sends it back as a change.
                if (amount.equals(mAmountCount)) {
                    ByLog.d(TAG, "bind amount:" + amount);
                    return;
                } else {
                    changeData(dataBean, amount);
                    mAmountCount = amount;
                }
            }
        });
    }


}
