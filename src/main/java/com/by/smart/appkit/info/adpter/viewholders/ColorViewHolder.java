/*
 * Shows a colour swatch row. It sets the title from the display name, turns an int current value
 * into a colour for the swatch, and on click sends the item to the shared listener with the
 * changeColor command.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.ColorViewData;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

public class ColorViewHolder  extends AbstractViewHolder<ColorViewData> {
    private static final String TAG = "ColorViewHolder";
    @LayoutRes
    public static final int LAYOUT = R.layout.color_view_item;

    @BindView(R.id.tv_prop_title)
    TextView propValue;

    @BindView(R.id.view_color)
    View colorView;

    public ColorViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create ColorViewHolder");
    }
    @Override
    public void bind(ColorViewData dataBean) {
        // With no display name the title keeps whatever text the recycled holder already had.
        if (dataBean.getDisplay_name()!=null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
            propValue.setText(dataBean.getDisplay_name());
        }

        if (dataBean.getValue_type().equals("int")) {
            try {
                Gson gson = new Gson();
                Integer currentValue =  gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()), Integer.class);
                ByLog.d(TAG, "default currentValue:" + currentValue);
                // 字节顺序为 B、G、R
                byte[] colorbyte = ByteUtils.intToBytes(currentValue);
                ByLog.d(TAG, "default color bytes:" + ByteUtils.bytesToHex(colorbyte));
                // Bytes 2, 1 and 0 become red, green and blue, following the B, G, R order noted
                // above. Masking with 0xFF turns a signed byte such as -1 into 255.
                int colorValue = Color.rgb(colorbyte[2] & 0xFF,colorbyte[1] & 0xFF,colorbyte[0] & 0xFF);
                ByLog.d(TAG, "default color:" + colorValue);
                colorView.setBackgroundColor(colorValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() { //点击item上下文事件
            @Override
            public void onClick(View v) {
                // Unlike the other rows, a null listener makes this click do nothing, with no
                // offline toast.
                if (mListener != null) {
                    mListener.onActionCommand(dataBean, "changeColor");
                }
            }
        });
    }
}
