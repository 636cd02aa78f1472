/*
 * Shows an integer property as a seek bar between Min and Max, with progress offset so that bar
 * position 0 stands for the minimum value. For CommonPropService items, bind calls
 * updateCommonProgress, which reads Min, Max and Step marks from the item's JSON value list, sizes
 * the bar and places it at the current value. bind then installs a listener that snaps dragged
 * progress down to a multiple of the step and converts it back to a property value. When the touch
 * ends, the listener sends that value to mListener.onDeviceCommonPropChanged. With no listener, it
 * moves the bar back and shows an offline toast. minimumValue and mStepValue are shared fields, so
 * the listener always reads the latest bind's values.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.info.entities.ProgressData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class ProgressViewHolder extends AbstractViewHolder<ProgressData> {

    private static final String TAG = "ProgressViewHolder";
    @BindView(R.id.tv_progress)
    TextView title;
    @BindView(R.id.tv_progress_max)
    TextView tvMaxValue;
    @BindView(R.id.tv_progress_min)
    TextView tvMinValue;
    @BindView(R.id.tv_current_value)
    TextView tvCurrentValue;
    @BindView(R.id.sb_info_progress)
    SeekBar seekBar;
    @LayoutRes
    public static final int LAYOUT = R.layout.progress_view_item;

    /**
     * Decimal text of the value from the last bind that reached the int branch, used to move the
     * bar back when a change cannot be sent.
     */
    private String mCurrentValue;
    /**
     * Used as a divisor in onProgressChanged; a Step of 0 from the data skips the snapping there.
     */
    private int mStepValue=1;
    /**
     * Offset between bar progress and property value: value = minimumValue + progress.
     */
    private int minimumValue;

    public ProgressViewHolder(View itemView) {
        super(itemView);

        ByLog.d(TAG, "Create ProgressViewHolder");
        minimumValue = 0;
    }

    /**
     * Any exception, such as a null current value, malformed JSON or a null mark, is printed and
     * stops the update partway.
     */
    private void updateCommonProgress(ProgressData dataBean) {
        try {
            String valueList = dataBean.getCommon_value_list();
            ByLog.e(TAG, "updateCommonProgress valueList:" + valueList);

            if(dataBean.getDisplay_name() != null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
                title.setText(dataBean.getDisplay_name());
            } else if (dataBean.getProp() != null) {
                title.setText(dataBean.getProp());
            } else {
                title.setText("");
            }

            Gson gson = new Gson();
            int currentValue = gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()), Integer.class);
            JsonArray commonList = gson.fromJson(valueList, JsonArray.class);

            if(dataBean.getValue_type().equals("int")) {
                // Max, Min and Step reset to their defaults on every bind.
                int maxValue = 100;
                minimumValue = 0;
                mStepValue = 1;
                for (JsonElement element : commonList) {
                    DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = gson.fromJson(element, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                    if(commonPropBean.getMark().equals("Min")) {
                        minimumValue = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                    } else if (commonPropBean.getMark().equals("Max")) {
                        maxValue = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                    } else if (commonPropBean.getMark().equals("Step")) {
                        mStepValue = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                        seekBar.incrementProgressBy(mStepValue);
                    }
                }

                // With Min 16 and Max 30 the bar runs from 0 to 14. If Min is not below Max, Max
                // itself becomes the bar maximum.
                if(minimumValue < maxValue)
                    seekBar.setMax(maxValue - minimumValue);
                else
                    seekBar.setMax(maxValue);
                tvMaxValue.setText(Integer.toString(maxValue));
                tvMinValue.setText(Integer.toString(minimumValue));

                ByLog.d(TAG, "updateCommonProgress currentValue:" + currentValue);
                // A current value of 22 with Min 16 puts the bar at 6; any value below Min puts it
                // at 0.
                if(currentValue >= minimumValue)
                    seekBar.setProgress(currentValue - minimumValue);
                else
                    seekBar.setProgress(0);
                mCurrentValue = Integer.toString(currentValue);
                tvCurrentValue.setText(mCurrentValue);
            } else {
                ByLog.w(TAG, "updateCommonProgress invalid value_type:" + dataBean.getValue_type());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bind(final ProgressData dataBean) {
        if(dataBean.getServiceName().contains("CommonPropService")) {
            updateCommonProgress(dataBean);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // lastProgress starts at the minimum, matching bar position 0. isProgressChanged stays
            // false until this listener sees a progress change, so a touch that never moves the
            // bar sends nothing.
            int lastProgress = minimumValue;
            boolean isProgressChanged = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean bool) {
                // With step 5 and raw progress 13, integer division gives 10; with Min 16, the
                // value later sent is 26.
                int oldProgress = mStepValue != 0 ? newProgress/mStepValue*mStepValue : newProgress;
                lastProgress = minimumValue+oldProgress;
                isProgressChanged = true;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ByLog.d(TAG, "onStopTrackingTouch lastProgress:"+lastProgress);
                if (dataBean.getServiceName().contains("CommonPropService")) {
                    // A null listener is treated as offline: the bar returns to mCurrentValue and
                    // no value is sent.
                    if(mListener == null) {
                        // The bar's progress is offset by the minimum value
                        if (mCurrentValue != null)
                            seekBar.setProgress(Integer.parseInt(mCurrentValue) - minimumValue);
                        ByLog.d(TAG, "Toast offline");
                        MyToastUtils.showToast("设备离线，无法更改设置！");
                    } else {
                        // lastProgress already includes the minimum offset, so the listener
                        // receives a property value, not a bar position.
                        if(isProgressChanged)
                            mListener.onDeviceCommonPropChanged(dataBean, lastProgress);
                    }
                } else {
                    ByLog.w(TAG, "onStopTrackingTouch invalid");
                }
            }
        });
    }
}
