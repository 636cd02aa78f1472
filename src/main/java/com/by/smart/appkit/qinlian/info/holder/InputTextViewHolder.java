/*
 * Shows a string property whose value arrives as four raw bytes. bind decodes the bytes, stopping
 * at the first zero byte, and shows the name and the text. A tap on the value opens an input
 * dialog only when the access string contains "write"; otherwise a read-only toast appears.
 * Confirming the dialog sends the trimmed text to mListener.onDeviceCommonPropChanged.
 * mCurrentValue carries the decoded text from updateCommonInput to the dialog's prefill.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.R;
import com.by.smart.appkit.qinlian.info.data.InputTextViewData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

/**
 * 通用文本输入
 */
public class InputTextViewHolder extends AbstractViewHolder<InputTextViewData> {

    /**
     * Layout resource inflated for this row type.
     */
    @LayoutRes
    public static final int LAYOUT = R.layout.input_text_view_item;
    private static final String TAG = "InputTextViewHolder";

    /**
     * Set by updateCommonInput. showInputPopup prefills it when it is set.
     */
    private String mCurrentValue;

    @BindView(R.id.tv_main_title)
    TextView tvMainTitle;
    @BindView(R.id.tv_input_prop)
    TextView tvCurrentValue;

    public InputTextViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create InputTextViewHolder");
    }

    /**
     * Builds a dialog that neither the back key nor an outside touch can dismiss, so only its two
     * buttons close it.
     */
    private void showInputPopup(final InputTextViewData dataBean) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(itemView.getContext());
        View view = View.inflate(itemView.getContext(), R.layout.alert_text_input, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);

        TextView tvHead = (TextView) view.findViewById(R.id.tv_input_title);
        tvHead.setText(dataBean.getProp_name());
        TextView tvHint = (TextView) view.findViewById(R.id.tv_input_hint);
        TextView tvInvalidHint = (TextView) view.findViewById(R.id.tv_invalid_hint);
        final EditText etInput = (EditText) view.findViewById(R.id.et_input_value);
        // Prefills the last decoded value and puts the cursor at the end; for example, "ab" places
        // it at index 2.
        etInput.setText(mCurrentValue);
        etInput.setSelection(etInput.getText().length());
        etInput.requestFocus();
        // The posted runnable runs after this method returns, which is after dialog.show(), so the
        // keyboard toggle applies to the dialog's input field.
        etInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Cancel closes the dialog and sends nothing.
        view.findViewById(R.id.llNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //取消
                dialog.cancel();
            }
        });
        // Confirm trims the text, closes the dialog, and then sends the text as is, including an
        // empty string.
        view.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastStr = etInput.getText().toString().trim();
                ByLog.v(TAG, "showInputPopup lastStr:" + lastStr);
                etInput.clearFocus();
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                ByLog.d(TAG, "showInputPopup updateValue:" + lastStr);
                mListener.onDeviceCommonPropChanged(dataBean,lastStr);
            }
        });
        // The window background and size are set after show(). Width is ScreenUtils.getScreenWidth() less 60 dp in
        // pixels, and height wraps content.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 60), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The access check is a substring test, so an access value such as "read,write" allows
     * editing.
     */
    @Override
    public void bind(final InputTextViewData dataBean) {
        updateCommonInput(dataBean);
        tvCurrentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataBean.getAccess().contains("write")) {  //不可写属性
                    ByLog.d(TAG,"onClick read only");
                    MyToastUtils.showCustomToast("此属性只读，不可更改！",
                            3, 1);
                    return;
                }
                showInputPopup(dataBean);
            }
        });
    }

    /**
     * Decodes the value bytes, which must number exactly four. The first zero byte ends the text.
     * Example: {b0, b1, 0x00, 0x00} passes only b0 and b1 to bytesToString, and a zero first byte
     * gives "". Any other length shows a toast and clears the value. If an exception occurs, it is
     * caught, and the title may already be updated while the value text is not.
     */
    private void updateCommonInput(InputTextViewData dataBean) {
        try {
            ByLog.e(TAG, "updateCommonInput dataBean.getProp_name:" + dataBean.getProp_name());
            ByLog.e(TAG, "updateCommonInput valueList:" + dataBean.getValue_list());
            if (dataBean.getProp_name() != null && !TextUtils.isEmpty(dataBean.getProp_name())) {
                tvMainTitle.setText(dataBean.getProp_name());
            } else {
                tvMainTitle.setText(dataBean.getPiid());
            }

            ByLog.d(TAG, "updateCommonInput getOriginalBytes:" + ConvertUtils.bytes2HexString(dataBean.getOriginalBytes()));
            if (dataBean.getOriginalBytes().length == 4) {
                if (dataBean.getOriginalBytes()[0] == 0x00) {
                    mCurrentValue = "";
                } else if (dataBean.getOriginalBytes()[1] == 0x00) {
                    mCurrentValue = ByteUtils.bytesToString(new byte[]{dataBean.getOriginalBytes()[0]});
                } else if (dataBean.getOriginalBytes()[2] == 0x00) {
                    mCurrentValue = ByteUtils.bytesToString(new byte[]{dataBean.getOriginalBytes()[0], dataBean.getOriginalBytes()[1]});
                } else if (dataBean.getOriginalBytes()[3] == 0x00) {
                    mCurrentValue = ByteUtils.bytesToString(new byte[]{dataBean.getOriginalBytes()[0], dataBean.getOriginalBytes()[1], dataBean.getOriginalBytes()[2]});
                } else {
                    mCurrentValue = ByteUtils.bytesToString(dataBean.getOriginalBytes());
                }
            } else {
                MyToastUtils.showToast("请检查设备返回值长度!");
                mCurrentValue = "";
            }
            ByLog.d(TAG, "updateCommonInput currentValue:" + mCurrentValue);
            // The same text is what showInputPopup prefills into the dialog.
            tvCurrentValue.setText(mCurrentValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
