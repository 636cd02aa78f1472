/*
 * Shows a property as a two-line row, with the property name as the main title and its current
 * numeric value as the subtitle.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.qinlian.info.data.TitlesViewData;
import com.by.smart.appkit.utils.ByLog;

public class TitlesViewHolder extends AbstractViewHolder<TitlesViewData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.titles_view_item;
    private static final String TAG = "TitlesViewHolder";
    @BindView(R.id.tv_main_title)
    TextView propTitle;
    @BindView(R.id.tv_sub_title)
    TextView propValue;

    public TitlesViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create TitlesViewHolder");
    }

    private void updateTitles(TitlesViewData dataBean) {
        // The value is shown as plain decimal text with no unit or mapping; for example, 42
        // becomes "42" and -1 becomes "-1".
        String textValue = Long.toString(dataBean.getCurrentValue());
        ByLog.d(TAG, "TitlesView textValue:" + textValue);
        propValue.setText(textValue);
    }

    @Override
    public void bind(TitlesViewData dataBean) {
        // Binding only sets text and attaches no listener, so these rows do not react to clicks.
        propTitle.setText(dataBean.getProp_name());
        ByLog.d(TAG, "bind title:" + dataBean.getProp_name());
        updateTitles(dataBean);
    }
}
