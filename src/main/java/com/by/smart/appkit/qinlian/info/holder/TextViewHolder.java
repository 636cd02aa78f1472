/*
 * Shows a property name as a clickable text row and reports each click to the holder's listener as
 * an action command, using that same name as the command string.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.qinlian.info.data.TextViewData;
import com.by.smart.appkit.utils.ByLog;

public class TextViewHolder extends AbstractViewHolder<TextViewData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.text_view_item;
    private static final String TAG = "TextViewHolder";
    @BindView(R.id.tv_text_view_prop_value)
    TextView propValue;

    public TextViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create TextViewHolder");
    }

    @Override
    public void bind(TextViewData dataBean) {
        // A null name is shown as empty text rather than being passed to setText.
        if (dataBean.getProp_name() != null) {
            ByLog.d(TAG, "bind propValue:" + dataBean.getProp_name());
            propValue.setText(dataBean.getProp_name());
        } else {
            ByLog.d(TAG, "bind propValue is null");
            propValue.setText("");
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored when no listener is set. The command is read from dataBean at
                // click time, so a null name is passed on as a null command.
                if (mListener != null) {
                    String cmd = dataBean.getProp_name();
                    mListener.onActionCommand(dataBean, cmd);
                }
            }
        });
    }
}
