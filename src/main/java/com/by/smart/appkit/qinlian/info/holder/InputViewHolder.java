/*
 * Shows one integer device property as a list row and lets the user type a new value into a popup
 * dialog. bind calls updateCommonInput, which reads Min and Max from the item's JSON value_list
 * into holder fields and fills the title, the range text and the current value. It then sets the
 * value text to open the popup, but only when the item's access includes write. The popup checks
 * the typed number against those same bound fields and passes a valid entry to the inherited
 * listener. The bounds and mCurrentValue are therefore state that the popup reads as the latest
 * bind left it.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.data.InputViewData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class InputViewHolder extends AbstractViewHolder<InputViewData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.input_view_item;
    private static final String TAG = "InputViewHolder";

    @BindView(R.id.tv_main_title)
    TextView tvMainTitle;
    @BindView(R.id.tv_input_prop)
    TextView tvCurrentValue;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;

    /**
     * Bounds default to 0..100 until a bind finds Min or Max entries. Each bind resets them first,
     * so a list that lacks them falls back to the defaults.
     */
    private Long minimumValue;
    private Long maxValue;

    /**
     * Set only when a bind sees value_type "int". The popup prefills it when it is set.
     */
    private String mCurrentValue;

    public InputViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create InputViewHolder");
        minimumValue = 0L;
        maxValue = 100L;
    }

    /**
     * Builds a fresh dialog on each click, so nothing from an earlier popup is reused. The hint
     * text and the range check both read minimumValue and maxValue as the most recent bind set
     * them.
     */
    private void showInputPopup(InputViewData dataBean) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(itemView.getContext());
        View view = View.inflate(itemView.getContext(), R.layout.alert_range_input, null);
        aBuilder.setView(view);
        // With setCancelable(false) and outside touches turned off, neither the back key nor a tap
        // outside closes the dialog. Only the cancel button or a valid confirm closes it.
        aBuilder.setCancelable(false);
        AlertDialog dialog = aBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTile = view.findViewById(R.id.tv_input_title);
        tvTile.setText(dataBean.getProp_name());
        TextView tvHint = view.findViewById(R.id.tv_input_hint);
        tvHint.setText("可输入范围：" + minimumValue + "-"  + maxValue);
        TextView tv_invalid_hint = view.findViewById(R.id.tv_invalid_hint);

        EditText etInput = view.findViewById(R.id.et_input_value);
        // Prefills the field with mCurrentValue and puts the cursor at the end. When mCurrentValue
        // is null the field starts empty and the selection is 0.
        etInput.setText(mCurrentValue);
        etInput.setSelection(etInput.getText().length());

        etInput.requestFocus();
        // Asks the window to show the keyboard when the dialog appears. The delayed showSoftInput
        // call below also opens it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gives a live hint when the text is longer than maxValue has digits. With
                // maxValue 100, "1000" has 4 characters against 3 and shows the hint. Text of the
                // right length but out of range, such as "150", is caught only on confirm.
                if (etInput.getText().length() > Long.toString(maxValue).length()) {
                   tv_invalid_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_invalid_hint.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Shows the keyboard 200 ms later, after the dialog is up. showSoftInput only opens it,
        // leaving it open if it is already showing.
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        Button llNo = view.findViewById(R.id.llNo);
        Button llSure = view.findViewById(R.id.llSure);
        llNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets parsed, so leading and trailing spaces are
                // ignored. Blank input shows the hint and leaves the dialog open.
                String lastStr = etInput.getText().toString().trim();
                ByLog.v(TAG, "showInputPopup lastStr:" + lastStr);
                if (TextUtils.isEmpty(lastStr)) {
                    tv_invalid_hint.setVisibility(View.VISIBLE);
                    return;
                }

                try {
                    // Text that is not an int, or is beyond int range, throws. It is logged, and
                    // the dialog stays open with the hint shown.
                    int updateValue = Integer.parseInt(lastStr);
                    // The int is widened to long for the comparison. With bounds 0..100, "150"
                    // shows the hint and returns with the dialog still open, while "42" hides the
                    // hint and goes on.
                    if ((updateValue < minimumValue) || (updateValue > maxValue)) {
                        tv_invalid_hint.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        tv_invalid_hint.setVisibility(View.INVISIBLE);
                    }

                    etInput.clearFocus();

                    // The dialog is closed before the listener is told about the new value.
                    if(dialog.isShowing()){
                        dialog.cancel();
                    }

                    // Only a value within the bounds reaches this point. It is sent as an int
                    // through the inherited listener, and nothing is sent when no listener is set.
                    ByLog.d(TAG, "showInputPopup updateValue:" + updateValue);
                    // 给设备属性赋值
                    if (mListener != null) {
                        // 修改值
                        mListener.onDeviceCommonPropChanged(dataBean, updateValue);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tv_invalid_hint.setVisibility(View.VISIBLE);
                }
            }
        });

        // show() comes before the window changes below, so the transparent background and the
        // width apply to the window the dialog now has. Example width: a 1080 px screen at density
        // 3 gives 1080 - 180 = 900 px.
        dialog.show();

        // 弹框背景透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 弹框宽度为屏幕宽度减去60dp
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 60), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Refreshes the row from one item and recomputes the bounds that the popup uses. The bounds
     * are reset first, so Min and Max from a previously bound item never carry over.
     */
    private void updateCommonInput(InputViewData dataBean) {
        minimumValue = 0L;
        maxValue = 100L;
        // 更新计量数据
        try {
            ByLog.e(TAG, "updateCommonInput dataBean.getProp_name:" + dataBean.getProp_name());
            String valueList = dataBean.getValue_list();
            ByLog.e(TAG, "updateCommonInput valueList:" + valueList);
            // Falls back to the piid when prop_name is null or empty.
            if ((dataBean.getProp_name() != null) && !TextUtils.isEmpty(dataBean.getProp_name())) {
                tvMainTitle.setText(dataBean.getProp_name());
            } else {
                tvMainTitle.setText(dataBean.getPiid());
            }

            Gson gson = new Gson();
            long currentValue = dataBean.getCurrentValue();
            ByLog.e(TAG, "updateCommonInput currentValue:" + currentValue);
            // A malformed list throws and is caught here. The title is already set, and the range
            // and value texts are cleared.
            JsonArray jsonArray = gson.fromJson(valueList, JsonArray.class);
            // 检查value_type
            if (dataBean.getValue_type().equals("int")) {
                // Each entry is read as a CommonPropBean and chosen by its mark. Entries with
                // other marks change nothing here, and a later Min or Max replaces an earlier one.
                for (JsonElement element : jsonArray) {
                    QingPropUiBean.CommonPropBean bean = gson.fromJson(element, QingPropUiBean.CommonPropBean.class);
                    if (bean.getMark().equals("Min")) {
                        // Converts the value through its JSON text into a Long, so the type the
                        // bean holds doesn't matter. A value that can't be read as a Long throws
                        // into the catch below.
                        minimumValue = gson.fromJson(gson.toJson(bean.getValue()),
                                Long.class);
                    } else if (bean.getMark().equals("Max")) {
                        maxValue = gson.fromJson(gson.toJson(bean.getValue()),
                                Long.class);
                    } else if (bean.getMark().equals("Step")) {
                        Integer mStepValue = gson.fromJson(gson.toJson(bean.getValue()),
                                Integer.class);
                    }
                }

                // Example: a list with Min 10 and Max 50 gives the sub title 可输入范围：10-50, and the
                // popup checks against the same 10 and 50.
                tvSubTitle.setText("可输入范围：" + minimumValue + "-"  + maxValue);
                ByLog.d(TAG, "updateCommonInput currentValue:" + currentValue);

                // Kept as text so the popup can prefill its field with it.
                mCurrentValue = Long.toString(currentValue);
                tvCurrentValue.setText(mCurrentValue);
            } else {
                // For any other value type, the sub title, the value text and mCurrentValue keep
                // whatever an earlier bind left in them.
                ByLog.w(TAG, "updateCommonInput invalid value_type:" + dataBean.getValue_type());
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvSubTitle.setText("");
            mCurrentValue = null;
            tvCurrentValue.setText("");
        }
    }

    /**
     * Binds the given Object to the ViewHolder. For example setting the text of a TextView.
     *
     * @param dataBean the data to bind to this ViewHolder.
     */
    @Override
    public void bind(InputViewData dataBean) {
        // Refreshes the views and the bounds first. The click listener below is replaced on every
        // bind and captures this dataBean, so a recycled row opens the popup for the item it now
        // shows.
        updateCommonInput(dataBean);

        tvCurrentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The property counts as writable only when the access string contains write.
                // Otherwise a toast says it is read only and no popup opens.
                if (!dataBean.getAccess().contains("write")) {
                    ByLog.d(TAG, "onClick read only");
                    MyToastUtils.showCustomToast("此属性只读，不可更改！", 3, 1);
                } else {
                    showInputPopup(dataBean);
                }
            }
        });
    }

    /**
     * Input filter that accepts an edit only when the resulting number lies in range. It builds
     * the candidate by appending the new source text to the whole existing text, then parses it.
     * Returning null keeps the edit, while a non-number or an out-of-range result returns an empty
     * string, which drops it. Example with range 0..100: existing "10" plus a typed "5" gives 105,
     * which is rejected.
     */
    private class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            ByLog.d(TAG, "InputFilterMinMax min:" + min + ", max"+ max);
            this.min = min;
            this.max = max;
        }

        /**
         * Parses both bounds as ints. Text that is not an int makes this constructor throw
         * NumberFormatException.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            try {
                String newVal = dest.toString() + source.toString();
                int input = Integer.parseInt(newVal);
                boolean res = isInRange(min, max, input);
                ByLog.d(TAG, "InputFilterMinMax filter res:" + res);
                if (res) {
                    return null;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return "";
        }

        // Check if input lies between the two bounds (in either order) and
        // returns corresponding boolean
        private boolean isInRange(int bound1, int bound2, int input) {
            return bound2 > bound1 ? input >= bound1 && input <= bound2 : input >= bound2 && input <= bound1;
        }
    }
}
