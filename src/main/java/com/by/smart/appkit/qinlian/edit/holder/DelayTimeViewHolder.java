/*
 * Shows a delay row in the action list, turning the bound Integer into text through a string
 * resource.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

/**
 * 亲邻 编辑-延时项
 */
public class DelayTimeViewHolder extends AbstractMesh2EditActionVH<Integer> {
    @LayoutRes
    public static final int LAYOUT = R.layout.qing_mesh2_action_time_item;

    @BindView(R.id.tv_qing_delay_time)
    public TextView tvDelayTime;

    public DelayTimeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Integer item) {
        ByLog.d("DelayTimeViewHolder", "bind delayTime:" + item);
        // The item is the single format argument of the qing_action_delay_time resource, so the
        // resource supplies the wording around the number.
        tvDelayTime.setText(itemView.getContext().getString(R.string.qing_action_delay_time, item));
    }

}
