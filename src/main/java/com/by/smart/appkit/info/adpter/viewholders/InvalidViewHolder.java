/*
 * Shows a property that cannot be displayed normally as a single line: its name followed by a
 * colored marker. bind picks the display name, else the prop name, else empty text.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.InvalidViewData;
import com.by.smart.appkit.utils.ByLog;

public class InvalidViewHolder extends AbstractViewHolder<InvalidViewData> {

    private static final String TAG = "InvalidViewHolder";
    @BindView(R.id.tv_invalid_prop)
    TextView propValue;
    @LayoutRes
    public static final int LAYOUT = R.layout.invalid_view_item;


    public InvalidViewHolder(View itemView) {
        super(itemView);

        ByLog.d(TAG, "Create InvalidViewHolder");
    }

    @Override
    public void bind(final InvalidViewData dataBean) {
        String value = "";
        if(dataBean.getDisplay_name() != null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
            value = dataBean.getDisplay_name();
        } else {
            if (dataBean.getProp() != null) {
                ByLog.d(TAG, "InvalidViewHolder prop:" + dataBean.getProp());
                value = dataBean.getProp();
            }
        }

        ByLog.d(TAG, "InvalidViewHolder name:" + value);
        SpannableString ss = new SpannableString(value + "[异常]");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#F24018"));
        // The span covers only the appended marker: for the name "Temp" it runs from index 4 to
        // the end. With no name, value is empty and the whole text is colored.
        ss.setSpan(redSpan, value.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        propValue.setText(ss);
    }
}
