/*
 * Shows one integer device property as a list row with a title, an allowed range and the current
 * value, and lets the user type a new value in a dialog. bind resets the range to 0-100 and clears
 * the value. For items whose service name contains "CommonPropService", updateCommonInput then
 * reads Min and Max marks from the item's JSON value list into minimumValue and maxValue and shows
 * the current value. Tapping the value calls showInputPopup, which uses those fields and
 * mCurrentValue from the latest bind. It checks the typed number against the inclusive range and
 * passes an accepted value, with the item, to mListener.onDeviceCommonPropChanged.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.info.entities.InputViewData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class InputViewHolder extends AbstractViewHolder<InputViewData> {

    private static final String TAG = "InputViewHolder";
    @BindView(R.id.tv_main_title)
    TextView tvMainTitle;
    @BindView(R.id.tv_input_prop)
    TextView tvCurrentValue;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    @LayoutRes
    public static final int LAYOUT = R.layout.input_view_item;

    /**
     * Decimal text of the current value, used to prefill the dialog; bind sets it to null and only
     * the int branch of updateCommonInput fills it.
     */
    private String mCurrentValue;
    /**
     * Inclusive lower bound for dialog input and both range hints; 0 unless a Min mark overrides
     * it.
     */
    private int minimumValue;
    /**
     * These bounds are reset on each bind. An item whose list lacks "Min" or "Max" uses the
     * default bound.
     */
    private int maxValue;

    public InputViewHolder(View itemView) {
        super(itemView);

        ByLog.d(TAG, "Create InputViewHolder");
        minimumValue = 0;
        maxValue = 100;
    }

    /**
     * Builds a dialog that neither back press nor outside taps can dismiss, so it closes only
     * through the cancel button or an accepted value. The confirm handler is the only path that
     * reports a value to the listener.
     */
    private void showInputPopup(final InputViewData dataBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        View view = View.inflate(itemView.getContext(), R.layout.alert_range_input, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        TextView inputTitle = view.findViewById(R.id.tv_input_title);
        inputTitle.setText(dataBean.getDisplay_name());
        TextView hintValue = view.findViewById(R.id.tv_input_hint);
        // The bounds come from the latest bind; for example, Min 16 and Max 30 give a hint ending
        // in 16-30.
        hintValue.setText("可输入范围：" + minimumValue + "-" + maxValue);
        TextView hintInvalid = view.findViewById(R.id.tv_invalid_hint);
        final EditText inputValue = view.findViewById(R.id.et_input_value);
        inputValue.setText(mCurrentValue);
        inputValue.setSelection(inputValue.getText().length());
        inputValue.setFocusable(true);
        inputValue.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        inputValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks length only: with maxValue 100 the limit is 3 characters, so typing 1000
                // shows the hint while 150 does not. The range itself is checked on confirm.
                if (inputValue.getText().length() > Integer.toString(maxValue).length()) {
                    hintInvalid.setVisibility(View.VISIBLE);
                } else {
                    hintInvalid.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Cancel closes the dialog without notifying the listener.
        view.findViewById(R.id.llNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastStr = inputValue.getText().toString().trim();
                ByLog.v(TAG, "showInputPopup lastStr:"+lastStr);
                // Empty or blank input shows the hint and keeps the dialog open.
                if(TextUtils.isEmpty(lastStr)) {
                    hintInvalid.setVisibility(View.VISIBLE);
                    return;
                }
                try {
                    // parseInt throws on non-digit text or values outside int range. The catch
                    // below shows the hint, so the dialog stays open with the hint.
                    int updateValue = Integer.parseInt(lastStr);
                    // Both bounds are inclusive: with 0 and 100, the value 100 is accepted, while
                    // 101 or -1 shows the hint.
                    if(updateValue < minimumValue || updateValue > maxValue) {
                        hintInvalid.setVisibility(View.VISIBLE);
                        return;
                    }
                    hintInvalid.setVisibility(View.INVISIBLE);
                    inputValue.clearFocus();
                    if (dialog.isShowing())
                        dialog.cancel();

                    ByLog.d(TAG, "showInputPopup updateValue:"+updateValue);
                    if(mListener != null) {
                        mListener.onDeviceCommonPropChanged(dataBean, updateValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hintInvalid.setVisibility(View.VISIBLE);
                }
            }
        });

        dialog.show();
        // The window background and size are set after show(); ColorDrawable(0) is fully
        // transparent, so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Width is ScreenUtils.getScreenWidth() minus 60dp converted to pixels; height wraps content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth()-DensityUtil.dip2px(itemView.getContext(),60),WindowManager.LayoutParams.WRAP_CONTENT);
        // Runs 200 ms after show(). showSoftInput requests the keyboard for the input field.
        inputValue.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Show soft keyboard
                InputMethodManager inputMethodManager = (InputMethodManager)inputValue.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputValue, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Fills the title, range hint and current value from the item, with the title falling back
     * from display name to prop name to empty text. Any exception, such as malformed JSON, a null
     * mark or value type, or a non-numeric value, is printed and stops the method. Values set up
     * to that point stay, and the rest keep bind's defaults.
     */
    private void updateCommonInput(InputViewData dataBean) {
        try {
            String valueList = dataBean.getCommon_value_list();
            ByLog.e(TAG, "updateCommonInput valueList:" + valueList);
            if(dataBean.getDisplay_name() != null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
                ByLog.e(TAG, "updateCommonInput getDisplay_name:" + dataBean.getDisplay_name());
                tvMainTitle.setText(dataBean.getDisplay_name());
            } else if (dataBean.getProp() != null) {
                tvMainTitle.setText(dataBean.getProp());
            } else {
                tvMainTitle.setText("");
            }

            Gson gson = new Gson();
            // Serialising and re-parsing converts the stored value to an Integer, whatever object
            // holds it. A null value yields null, whose unboxing throws, so neither range nor
            // value is shown and the bounds stay 0 and 100.
            int currentValue = gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()), Integer.class);
            JsonArray commonList = gson.fromJson(valueList, JsonArray.class);

            if(dataBean.getValue_type().equals("int")) {
                // Each element is mapped to a bean and matched by its mark. A later Min or Max
                // overwrites an earlier one, and other marks leave the bounds unchanged.
                for (JsonElement element : commonList) {
                    DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = gson.fromJson(element, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                    if(commonPropBean.getMark().equals("Min")) {
                        minimumValue = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                    } else if (commonPropBean.getMark().equals("Max")) {
                        maxValue = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                    } else if (commonPropBean.getMark().equals("Step")) {
                        Integer mStepValue = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                    }
                }
                tvSubTitle.setText("可输入范围：" + minimumValue + "-" + maxValue);
                ByLog.d(TAG, "updateCommonInput currentValue:" + currentValue);
                // With Min 16, Max 30 and a current value of 22, the subtitle shows 16-30 and the
                // row shows 22. The value is shown as received, without clamping to the range.
                mCurrentValue = Integer.toString(currentValue);
                tvCurrentValue.setText(mCurrentValue);
            } else {
                ByLog.w(TAG, "updateCommonInput invalid value_type:" + dataBean.getValue_type());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing comes first because holders are reused. Otherwise a recycled row would keep the
     * previous item's value and bounds if the new item is not a CommonPropService item or fails to
     * parse. The click listener is replaced on each bind, so it acts on this item.
     */
    @Override
    public void bind(final InputViewData dataBean) {
        minimumValue = 0;
        maxValue = 100;
        mCurrentValue = null;
        tvSubTitle.setText("");
        tvCurrentValue.setText("");
        if(dataBean.getServiceName().contains("CommonPropService")) {
            updateCommonInput(dataBean);
        }

        tvCurrentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A setup of 0 marks the property as read-only: a toast is shown and no dialog
                // opens.
                if(dataBean.getSetup() == 0) {
                    ByLog.d(TAG, "onClick read only");
                    MyToastUtils.showCustomToast("此属性只读，不可更改！", 3, 1);
                    return;
                }

                // With no listener the row is treated as offline, and only a toast appears.
                if(mListener == null) {
                    MyToastUtils.showToast("设备离线，不支持该操作");
                } else {
                    showInputPopup(dataBean);
                }
            }
        });
    }
}
