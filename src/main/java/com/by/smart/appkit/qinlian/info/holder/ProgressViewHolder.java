/*
 * Shows an integer property as a seek bar between the Min and Max read from the item's JSON
 * value_list, with the current value beside it. updateCommonProgress maps the range onto the bar's
 * 0-based scale by subtracting Min. bind then installs a listener that maps bar positions back,
 * snapped down to Step, and reports the result to the inherited listener when a touch ends.
 * minimumValue and mStepValue are shared between these two steps: the listener reads them when it
 * runs, so it sees what the latest bind found.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.qinlian.info.data.ProgressData;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class ProgressViewHolder extends AbstractViewHolder<ProgressData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.progress_view_item;
    private static final String TAG = "ProgressViewHolder";

    @BindView(R.id.tv_progress)
    TextView title;
    @BindView(R.id.tv_current_value)
    TextView tvCurrentValue;
    @BindView(R.id.sb_info_progress)
    SeekBar seekBar;
    @BindView(R.id.tv_progress_max)
    TextView tvMaxValue;
    @BindView(R.id.tv_progress_min)
    TextView tvMinValue;

    private String mCurrentValue;
    /**
     * Step resets to 1 on every bind and is replaced by the list's Step entry when present.
     */
    private int mStepValue = 1;
    /**
     * Min is kept on the holder but resets to 0 on every bind, while Max is local and resets to 100.
     */
    private int minimumValue;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create ProgressViewHolder");
        minimumValue = 0;
    }

    private void updateCommonProgress(ProgressData dataBean) {
        // 更新计量数据
        try {
            String valueList = dataBean.getValue_list();
            ByLog.e(TAG, "updateCommonProgress valueList:" + valueList);
            if ((dataBean.getProp_name() != null) && !TextUtils.isEmpty(dataBean.getProp_name())) {
                title.setText(dataBean.getProp_name());
            } else {
                title.setText(dataBean.getPiid());
            }

            Gson gson = new Gson();
            int currentValue = (int)dataBean.getCurrentValue();
            int maxValue = 100;
            minimumValue = 0;
            mStepValue = 1;
            // A malformed list throws and is caught at the end. The title is already set, but the
            // bar, the labels and the value text keep their previous state.
            JsonArray jsonArray = gson.fromJson(valueList, JsonArray.class);
            // 检查value_type
            if (dataBean.getValue_type().equals("int")) {
                for (JsonElement element : jsonArray) {
                    DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean bean = gson.fromJson(element, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                    if (bean.getMark().equals("Min")) {
                        minimumValue = gson.fromJson(gson.toJson(bean.getValue()),
                                Integer.class);
                    } else if (bean.getMark().equals("Max")) {
                        maxValue = gson.fromJson(gson.toJson(bean.getValue()),
                                Integer.class);
                    } else if (bean.getMark().equals("Step")) {
                        mStepValue = gson.fromJson(gson.toJson(bean.getValue()),
                                Integer.class);
                        seekBar.incrementProgressBy(mStepValue);
                    }
                }

                // The bar starts at 0, so it spans max minus min. Example: Min 10 and Max 50 give
                // a bar max of 40. When Min is not below Max, the bar max is Max itself.
                if (minimumValue < maxValue) {
                    seekBar.setMax(maxValue - minimumValue);
                } else {
                    seekBar.setMax(maxValue);
                }
                tvMaxValue.setText(Integer.toString(maxValue));
                tvMinValue.setText(Integer.toString(minimumValue));
                ByLog.d(TAG, "updateCommonProgress currentValue:" + currentValue);
                // The bar max is set before this, so setProgress isn't clamped to an old max.
                // Example: Min 10 and a current value of 25 give progress 15. A current value
                // below Min puts the bar at 0.
                if (currentValue >= minimumValue) {
                    seekBar.setProgress(currentValue - minimumValue);
                } else {
                    seekBar.setProgress(0);
                }
                mCurrentValue = Integer.toString(currentValue);
                tvCurrentValue.setText(mCurrentValue);
            } else {
                ByLog.w(TAG, "updateCommonProgress invalid value_type:" + dataBean.getValue_type());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the given Object to the ViewHolder. For example setting the text of a TextView.
     *
     * @param dataBean the data to bind to this ViewHolder.
     */
    @Override
    public void bind(ProgressData dataBean) {
        updateCommonProgress(dataBean);

        // This new listener replaces the old one after the update above, so the setProgress calls
        // there reach the previous listener. This one starts with isProgressChanged false and
        // lastProgress at the new Min.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = minimumValue;
            boolean isProgressChanged = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snaps down to a multiple of Step, then adds Min back. Example: Step 5, Min 10
                // and progress 17 give 15 and a value of 25. A Step of 0 uses the raw progress and
                // avoids dividing by zero.
                int steppedProgress = mStepValue != 0 ? progress / mStepValue * mStepValue : progress;
                lastProgress = minimumValue + steppedProgress;
                isProgressChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ByLog.d(TAG, "onStopTrackingTouch lastProgress:" + lastProgress);
                // Sends only after at least one progress change since this listener was set. A
                // touch that ends before any change sends nothing.
                if ((mListener != null) && isProgressChanged) {
                    // 给设备属性赋值
                    mListener.onDeviceCommonPropChanged(dataBean, lastProgress);
                }
            }
        });
    }
}
