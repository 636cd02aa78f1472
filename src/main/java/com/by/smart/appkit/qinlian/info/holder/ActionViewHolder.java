/*
 * Shows one action row: the property name, an arrow when its page config asks for a new page, and
 * the current value as a whole number when the config asks to show it. A tap forwards the bound
 * item with the command "serviceAction" to whatever listener is set at that moment.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.PageInfoBean;
import com.by.smart.appkit.qinlian.info.data.ActionData;
import com.by.smart.appkit.utils.ByLog;

public class ActionViewHolder extends AbstractViewHolder<ActionData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.action_view_item;
    private static final String TAG = "ActionViewHolder";

    @BindView(R.id.tv_action_name)
    TextView itemName;

    @BindView(R.id.iv_action_arrow)
    ImageView actionRight;

    @BindView(R.id.tv_prop_value)
    TextView itemValue;

    public ActionViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create " + TAG);
    }

    @Override
    public void bind(final ActionData dataBean) {
        ByLog.d(TAG, "common bind propName:" + dataBean.getProp_name() + "dataBean.getCurrentValue:" + dataBean.getCurrentValue());
        if (dataBean.getProp_name() != null && !TextUtils.isEmpty(dataBean.getProp_name())) {
            itemName.setText(dataBean.getProp_name());
            ByLog.e(TAG, "bind dataBean.getProp_name():" + dataBean.getProp_name() + ", currentValue:" + dataBean.getCurrentValue());
        } else {
            itemName.setText("");
        }
        PageInfoBean uiConfData = dataBean.getUi_conf_data();

        // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not it
        // shows; a null config also hides it.
        if (uiConfData != null && uiConfData.isNeed_new_page()) {
            actionRight.setVisibility(View.VISIBLE);
        } else {
            actionRight.setVisibility(View.INVISIBLE);
        }

        if (null != uiConfData && uiConfData.isShow_value()) {
            // The fallback text replaces the value if the conversion throws; the else branch
            // clears it so a recycled row shows no stale value.
            try {
                String textValue = Long.toString(dataBean.getCurrentValue());
                itemValue.setText(textValue);
            } catch (Exception e) {
                e.printStackTrace();
                itemValue.setText("异常");
            }
        } else {
            itemValue.setText("");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is read at tap time, so one added after bind still gets the command
                // and a removed one gets nothing.
                if (mListener != null) {
                    mListener.onActionCommand(dataBean, "serviceAction");
                }
            }
        });
    }
}
