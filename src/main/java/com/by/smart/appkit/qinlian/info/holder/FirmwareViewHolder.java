/*
 * Shows a version-style row: the property name and the current value as text. For "float" types
 * the value is decoded as a little-endian float from the original bytes; otherwise it is printed
 * as a whole number.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.qinlian.info.data.FirmwareData;
import com.by.smart.appkit.utils.ByLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FirmwareViewHolder extends AbstractViewHolder<FirmwareData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.firmware_view_item;
    private static final String TAG = "FirmwareViewHolder";

    @BindView(R.id.tv_version_name)
    TextView itemName;

    @BindView(R.id.tv_version_code)
    TextView propValue;

    @BindView(R.id.iv_version_code)
    ImageView actionRight;

    public FirmwareViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create " + TAG);
    }

    private void updateCommonFirmware(FirmwareData dataBean) {
        try {
            ByLog.d(TAG, "updateCommonFirmware dataBean.getProp_name():" + dataBean.getProp_name());
            if (dataBean.getValue_type().equals("float")) {
                // getFloat reads the first four bytes, so 00 00 80 3F gives "1.0". Fewer than four
                // bytes ends in the catch.
                float currentValue = ByteBuffer.wrap(dataBean.getOriginalBytes()).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                String textValue = Float.toString(currentValue);
                ByLog.d(TAG, "float textValue:" + textValue);
                propValue.setText(textValue);
            } else {
                // Any type other than "float" is printed from the long value; for example, 3 gives
                // "3".
                String textValue = Long.toString(dataBean.getCurrentValue());
                ByLog.d(TAG, "other textValue:" + textValue);
                propValue.setText(textValue);
            }
        } catch (Exception e) {
            // On failure propValue is cleared, so a recycled row does not keep an old value.
            propValue.setText("");
            e.printStackTrace();
        }
    }

    @Override
    public void bind(final FirmwareData dataBean) {

        // The title is cleared when there is no name, so a recycled row shows no stale text.
        if (dataBean.getProp_name() != null && !TextUtils.isEmpty(dataBean.getProp_name())) {
            itemName.setText(dataBean.getProp_name());
        } else {
            itemName.setText("");
        }
        // No click handler is set here, so this row type does not use the listener slot.
        updateCommonFirmware(dataBean);
    }


}
