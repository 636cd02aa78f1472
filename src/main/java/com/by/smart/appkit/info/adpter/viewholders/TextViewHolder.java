/*
 * Shows one property value as plain text and forwards a tap on the row to the listener's
 * onActionCommand, passing the whole item and its prop_name. Without a listener, the tap only
 * shows an offline toast.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.TextViewData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

public class TextViewHolder extends AbstractViewHolder<TextViewData> {
    private static final String TAG = "TextViewHolder";

    @BindView(R.id.tv_text_view_prop_value)
    TextView propValue;

    @LayoutRes
    public static final int LAYOUT = R.layout.text_view_item;
    public TextViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG,"Create TextViewHolder");
    }

    @Override
    public void bind(final TextViewData dataBean) {
        // A null value is drawn as an empty string, so a recycled row never keeps the previous
        // item's text.
        if (dataBean.getPropValue()!=null){
            ByLog.d(TAG,"bind propValue:"+dataBean.getPropValue());
            propValue.setText(dataBean.prop_value);
        }else {
            ByLog.d(TAG,"bind propValue is null");
            propValue.setText("");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener!=null){
                    // prop_name is passed as the command string, so the handler decides what to do
                    // from the property's name.
                    mListener.onActionCommand(dataBean,dataBean.prop_name);
                }else {
                    //非在线不走OnDeviceInfoChangeListener监听直接弹出无法设置
                    MyToastUtils.showToast("设备离线，无法更改设置！");
                    ByLog.d(TAG,"Toast offline");
                }
            }
        });
    }
}
