/*
 * Shows a text property's title and current value and lets the user replace it through a dialog.
 * bind() clears the stored value and fills it through updateCommonInput for rows whose service
 * name contains CommonPropService. It then wires a click that opens showInputPopup unless the
 * property is read-only. On confirm the raw text goes straight to
 * mListener.onDeviceCommonPropChanged, and only properties typed string get a displayed value.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.InputTextViewData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

public class InputTextViewHolder extends AbstractViewHolder<InputTextViewData> {

    private static final String TAG = "InputTextViewHolder";

    @LayoutRes
    public static final int LAYOUT = R.layout.input_text_view_item;

    @BindView(R.id.tv_main_title)
    TextView tvMainTitle;
    @BindView(R.id.tv_input_prop)
    TextView tvCurrentValue;

    /**
     * Current value text, used both for display and to prefill the dialog; null when the row
     * supplies none.
     */
    private String mCurrentValue;

    public InputTextViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create InputTextViewHolder");
    }

    private void showInputPopup(final InputTextViewData dataBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        View view = View.inflate(itemView.getContext(), R.layout.alert_text_input, null);
        builder.setView(view);
        // Back-press and outside-touch cancelling are both disabled, so only the two buttons close
        // the dialog.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) view.findViewById(R.id.tv_input_title)).setText(dataBean.getDisplay_name());
        final TextView hintView = view.findViewById(R.id.tv_input_hint);
        final TextView invalidHintView = view.findViewById(R.id.tv_invalid_hint);
        final EditText etInput = view.findViewById(R.id.et_input_value);
        etInput.setText(mCurrentValue);
        etInput.setSelection(etInput.getText().length());
        etInput.requestFocus();

        // Runs once the field is attached and toggles the soft keyboard, opening it when it is
        // hidden.
        etInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        view.findViewById(R.id.llNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is not trimmed, so leading and trailing spaces are sent exactly as
                // typed.
                String lastStr = etInput.getText().toString();
                ByLog.v(TAG, "showInputPopup lastStr:" + lastStr);
                etInput.clearFocus();
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                ByLog.d(TAG, "showInputPopup updateValue:" + lastStr);
                mListener.onDeviceCommonPropChanged(dataBean, lastStr);
            }
        });
        // Sizing is applied after show(); the width is the screen width less 60 dp as converted by
        // DensityUtil.dip2px.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 60.0f);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The title falls back from display name to prop to empty text. The current value is turned
     * into a String by a Gson round trip, so a string abc stays abc and a null value stays null.
     */
    private void updateCommonInput(final InputTextViewData dataBean) {
        try {
            String valueList = dataBean.getCommon_value_list();
            ByLog.e(TAG, "updateCommonInput valueList:" + valueList);

            if (dataBean.getDisplay_name() != null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
                tvMainTitle.setText(dataBean.getDisplay_name());
            } else {
                if (dataBean.getProp() != null) {
                    tvMainTitle.setText(dataBean.getProp());
                } else {
                    tvMainTitle.setText("");
                }
            }

            Gson gson = new Gson();
            String convertValue = gson.toJson(dataBean.getCommon_curr_value());
            String currentValue = gson.fromJson(convertValue, String.class);
            JsonArray typeJsonArray = gson.fromJson(valueList, JsonArray.class);

            // Only string properties show their value; any other type is logged and the field
            // stays blank as bind left it.
            if (dataBean.getValue_type().equals("string")) {
                ByLog.d(TAG, "updateCommonInput currentValue:" + currentValue);
                mCurrentValue = currentValue;
                tvCurrentValue.setText(mCurrentValue);
            } else {
                ByLog.w(TAG, "updateCommonInput invalid value_type:" + dataBean.getValue_type());
            }
        } catch (Exception e) {
            // Errors are only printed, with no toast, and the row keeps whatever was set before
            // the failure.
            e.printStackTrace();
        }
    }


    @Override
    public void bind(final InputTextViewData dataBean) {

        // Holders are reused across rows, so the previous row's value and text are cleared first.
        mCurrentValue = null;
        tvCurrentValue.setText("");

        if (dataBean.getServiceName().contains("CommonPropService")) {
            updateCommonInput(dataBean);
        }

        tvCurrentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A setup of 0 marks the property read-only; any other value opens the dialog
                // through openInputPopup.
                if (dataBean.getSetup() == 0) {
                    ByLog.d(TAG, "onClick read only");
                    MyToastUtils.showCustomToast("此属性只读，不可更改！", 3, 1);
                } else {
                    openInputPopup(InputTextViewHolder.this, dataBean);
                }
            }
        });
    }

    static void openInputPopup(InputTextViewHolder holder, InputTextViewData data) {
        holder.showInputPopup(data);
    }

    /**
     * Keeps an edit only when the whole current text followed by the inserted characters parses as
     * an int within the bounds, e.g. bounds 0 and 100, text 1, typing 5 tests 15 and is kept;
     * non-digits fail parsing and are dropped.
     */
    private class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            ByLog.d(TAG, "InputFilterMinMax min:" + min + ", max" + max);
            this.min = min;
            this.max = max;
        }

        /**
         * Throws NumberFormatException if either bound is not an int.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.toString() + source.toString());
                boolean res = isInRange(min, max, input);
                ByLog.d(TAG, "InputFilterMinMax filter res:" + res);
                if (res)
                    return null;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            return "";
        }

        // Bounds may be given in either order.
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
