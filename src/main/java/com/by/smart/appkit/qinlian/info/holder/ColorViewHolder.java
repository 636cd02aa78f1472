/*
 * Shows a light-colour row: the property name, plus a swatch painted from the current value when
 * the value type is "int". The value is split into bytes, and three of them become the red, green
 * and blue channels. Tapping the row forwards the item with the command "changeColor" to the
 * listener set at that moment.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.qinlian.info.data.ColorViewData;
import com.by.smart.appkit.utils.ByLog;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

/**
 * des:设置灯光颜色
 */
public class ColorViewHolder extends AbstractViewHolder<ColorViewData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.color_view_item;
    private static final String TAG = "ColorViewHolder";

    @BindView(R.id.tv_prop_title)
    TextView propValue;

    @BindView(R.id.view_color)
    View colorView;

    public ColorViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create " + TAG);
    }

    @Override
    public void bind(final ColorViewData dataBean) {

        if (dataBean.getProp_name() != null && !TextUtils.isEmpty(dataBean.getProp_name())) {
            propValue.setText(dataBean.getProp_name());
        }
        if (dataBean.getValue_type().equals("int")) {

            try {
                // The long value is narrowed to int, keeping only its low 32 bits, before it is
                // split into bytes.
                Integer currentValue = (int) dataBean.getCurrentValue();
                ByLog.d(TAG, "default currentValue:" + currentValue);
                byte[] bytes = ByteUtils.intToBytes(currentValue);
                ByLog.d(TAG, "default color bytes:" + ByteUtils.bytesToHex(bytes));
                // bytes are little-endian: [0] blue, [1] green, [2] red
                int color = Color.rgb(bytes[2] & 0xFF, bytes[1] & 0xFF, bytes[0] & 0xFF);
                // Masking each byte with 0xFF above turns signed bytes into 0 to 255, so byte -1
                // becomes 255 rather than a negative channel.
                ByLog.d(TAG, "default color:" + color);
                colorView.setBackgroundColor(color);

            } catch (Exception e) {
                // Any failure leaves the swatch with its previous background.
                e.printStackTrace();
            }

        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.onActionCommand(dataBean, "changeColor");
                }
            }
        });
    }
}
