/*
 * Shows one device property as a title plus its current value, and lets the user edit that value
 * in a dialog as a string, float, int or bool. bind() clears the stored value and type. For rows
 * whose service name contains CommonPropService it then runs updateCommonInput, which fills
 * mCurrentValue and mValueType. Tapping the value checks the setup flag and the listener, then
 * opens showInputPopup. On confirm, the entered text is parsed by mValueType and handed to
 * mListener.onDeviceCommonPropChanged, and parse failures on either side end in a toast instead of
 * propagating.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.InputAnyData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

public class InputAnyViewHolder extends AbstractViewHolder<InputAnyData> {

    private static final String TAG = "InputAnyViewHolder";

    @LayoutRes
    public static final int LAYOUT = R.layout.input_any_view_item;

    @BindView(R.id.tv_main_title)
    TextView tvMainTitle;
    @BindView(R.id.tv_input_prop)
    TextView tvCurrentValue;

    /**
     * Text form of the property value, shown in tvCurrentValue and used to prefill the dialog;
     * null until updateCommonInput sets it.
     */
    private String mCurrentValue;
    /**
     * One of string, float, int or bool after updateCommonInput has run, with unknown types stored
     * as string; it is read when the confirm button is pressed to choose how the input is parsed.
     */
    private String mValueType;

    public InputAnyViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create InputAnyViewHolder");
    }

    private void showInputPopup(final InputAnyData dataBean) {
        ByLog.d(TAG, "showInputPopup");
        final AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        final View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.alert_text_input, null);
        builder.setView(view);
        // With both back-press and outside-touch cancelling disabled, only the two buttons close
        // the dialog.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) view.findViewById(R.id.tv_input_title)).setText(dataBean.getDisplay_name());
        final EditText etInput = view.findViewById(R.id.et_input_value);
        // Prefills the current value and puts the cursor after its last character, so for 12.5
        // typing continues after the 5.
        etInput.setText(mCurrentValue);
        etInput.setSelection(etInput.getText().length());
        etInput.requestFocus();
        // Asks the window to show the keyboard once focused; the delayed call below requests it
        // explicitly as well.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The 200 ms delay lets the dialog, shown further down, reach the screen before the
        // keyboard is requested.
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        // Cancel closes the dialog without notifying the listener.
        view.findViewById(R.id.llNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Surrounding whitespace is trimmed before parsing, so " 7 " is read as 7.
                String lastStr = etInput.getText().toString().trim();
                ByLog.v(TAG, "showInputPopup lastStr:" + lastStr);
                etInput.clearFocus();
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                ByLog.d(TAG, "showInputPopup updateValue:" + lastStr);

                try {
                    // If the type matches none of the four branches, nothing is sent. In float
                    // mode 1.5 sends 1.5f, while in int mode 3.5 fails Gson's integer read and
                    // ends in the toast. Empty text makes Gson return null, which cannot unbox
                    // into float or int, so it also reaches the toast; in bool mode that null is
                    // passed on as is.
                    if (getValueType(InputAnyViewHolder.this).equals("string")) {
                        mListener.onDeviceCommonPropChanged(dataBean, lastStr);
                    } else if (getValueType(InputAnyViewHolder.this).equals("float")) {
                        float updateValue = new Gson().fromJson(lastStr, Float.class);
                        mListener.onDeviceCommonPropChanged(dataBean, updateValue);
                    } else if (getValueType(InputAnyViewHolder.this).equals("int")) {
                        int updateValue = new Gson().fromJson(lastStr, Integer.class);
                        mListener.onDeviceCommonPropChanged(dataBean, updateValue);
                    } else if (getValueType(InputAnyViewHolder.this).equals("bool")) {
                        Boolean updateValue = new Gson().fromJson(lastStr, Boolean.class);
                        mListener.onDeviceCommonPropChanged(dataBean, updateValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message asks the user to check that the input matches the property's
                    // type.
                    MyToastUtils.showToast("数据解析异常，请检查输入类型是否匹配！");
                }
            }
        });
        // Background and size are applied after show(), once the dialog's window is set up; the
        // transparent background leaves only the inflated layout visible.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width is the screen width less 60 dp as converted by DensityUtil.dip2px, e.g. if that
        // gives 180 px on a 1080 px screen the dialog is 900 px wide.
        int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 60.0f);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The title falls back from display name to prop to empty text. The value goes through Gson
     * twice, to JSON and back as the declared type, which turns whatever object holds it into that
     * type; for example a number 3.0 in int mode becomes the text 3.
     */
    private void updateCommonInput(final InputAnyData dataBean) {
        try {
            if (dataBean.getDisplay_name() != null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
                ByLog.e(TAG, "updateCommonInput dataBean.getDisplay_name():" + dataBean.getDisplay_name());
                tvMainTitle.setText(dataBean.getDisplay_name());
            } else {
                if (dataBean.getProp() != null) {
                    tvMainTitle.setText(dataBean.getProp());
                    ByLog.e(TAG, "updateCommonInput dataBean.getProp():" + dataBean.getProp());
                } else {
                    tvMainTitle.setText("");
                }
            }
            Gson gson = new Gson();
            mValueType = dataBean.getValue_type();
            ByLog.e(TAG, "updateCommonInput valueType:" + mValueType);

            if (dataBean.getValue_type().equals("string")) {
                String convertValue = gson.toJson(dataBean.getCommon_curr_value());
                String currentValue = gson.fromJson(convertValue, String.class);
                ByLog.d(TAG, "updateCommonInput string currentValue:" + currentValue);
                mCurrentValue = currentValue;
            } else if (dataBean.getValue_type().equals("float")) {
                String convertValue = gson.toJson(dataBean.getCommon_curr_value());
                Float currentValue = gson.fromJson(convertValue, Float.class);
                ByLog.d(TAG, "updateCommonInput float convertValue:" + currentValue);
                // A null current value reaches toString() here and lands in the catch's toast; the
                // bool branch behaves the same way.
                mCurrentValue = currentValue.toString();
            } else if (dataBean.getValue_type().equals("int")) {
                String convertValue = gson.toJson(dataBean.getCommon_curr_value());
                int currentValue = gson.fromJson(convertValue, Integer.class);
                ByLog.d(TAG, "updateCommonInput int convertValue:" + currentValue);
                mCurrentValue = Integer.toString(currentValue);
            } else if (dataBean.getValue_type().equals("bool")) {
                String convertValue = gson.toJson(dataBean.getCommon_curr_value());
                Boolean currentValue = gson.fromJson(convertValue, Boolean.class);
                ByLog.d(TAG, "updateCommonInput bool convertValue:" + currentValue);
                mCurrentValue = currentValue.toString();
            } else {
                ByLog.w(TAG, "updateCommonInput invalid value type");
                // Unknown types display invalid and fall back to string, so confirming the popup
                // still sends plain text.
                mCurrentValue = "invalid";
                mValueType = "string";
            }
            tvCurrentValue.setText(mCurrentValue);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure tvCurrentValue stays empty as bind left it, though mValueType has
            // already been set.
            MyToastUtils.showToast("数据解析异常，请检查设备类型是否匹配！");
        }
    }


    @Override
    public void bind(final InputAnyData dataBean) {

        // Holders are reused across rows, so the previous row's value and type are cleared first;
        // rows without CommonPropService in the service name keep them null and show nothing.
        mCurrentValue = null;
        mValueType = null;
        tvCurrentValue.setText("");
        if (dataBean.getServiceName().contains("CommonPropService")) {
            updateCommonInput(dataBean);
        }

        tvCurrentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A setup of 0 marks the property read-only; otherwise the popup needs a listener,
                // and a missing one is reported as the device being offline.
                if (dataBean.getSetup() == 0) {
                    ByLog.d(TAG, "onClick read only");
                    MyToastUtils.showCustomToast("此属性只读，不可更改！", 3, 1);
                } else {
                    if (mListener == null) {
                        MyToastUtils.showToast("设备离线，不支持该操作");
                    } else {
                        showInputPopup(dataBean);
                    }
                }
            }
        });
    }




    /**
     * Accepts an edit only when the whole existing text followed by the inserted characters parses
     * as an int inside the bounds, ignoring where the insertion happens. With bounds 0 and 100 and
     * text 1, typing 5 tests 15 and is kept by returning null; typing a letter fails parsing and
     * is dropped by returning an empty string.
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

    /**
     * Static accessors used by the anonymous listeners; getValueType returns the type saved by
     * updateCommonInput.
     */
    static String getValueType(InputAnyViewHolder holder) {
        return holder.mValueType;
    }

    static void openInputPopup(InputAnyViewHolder holder, InputAnyData data) {
        holder.showInputPopup(data);
    }
}
