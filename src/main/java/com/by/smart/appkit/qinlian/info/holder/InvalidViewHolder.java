/*
 * Shows a property that can't be displayed normally as its name followed by a [异常] tag, with only
 * the tag colored. bind takes prop_name, or the piid when prop_name is null or empty, and wraps
 * the text in a color span.
 */
package com.by.smart.appkit.qinlian.info.holder;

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
import com.by.smart.appkit.qinlian.info.data.InvalidViewData;
import com.by.smart.appkit.utils.ByLog;

public class InvalidViewHolder extends AbstractViewHolder<InvalidViewData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.invalid_view_item;
    private static final String TAG = "InvalidViewHolder";

    @BindView(R.id.tv_invalid_prop)
    TextView propValue;

    public InvalidViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create InvalidViewHolder");
    }

    /**
     * Binds the given Object to the ViewHolder. For example setting the text of a TextView.
     *
     * @param dataBean the data to bind to this ViewHolder.
     */
    @Override
    public void bind(InvalidViewData dataBean) {
        String prop_name;
        if ((dataBean.getProp_name() != null) && !TextUtils.isEmpty(dataBean.getProp_name())) {
            prop_name = dataBean.getProp_name();
        } else {
            ByLog.d(TAG, "InvalidViewHolder prop:" + dataBean.getPiid());
            // The piid is turned into text with String.valueOf, so the span offsets below are
            // measured on that text.
            prop_name = String.valueOf(dataBean.getPiid());
        }

        // Example: the name "Temp" has length 4 and the full text has length 8, so the span covers
        // offsets 4 to 8, exactly the [异常] suffix. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the span.
        SpannableString spannableString = new SpannableString(prop_name + "[异常]");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F24018")); //改变文字颜色
        spannableString.setSpan(colorSpan, prop_name.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //属性名之后的文字设置颜色
        propValue.setText(spannableString);
    }
}
