/*
 * Shows a property as a title above a three-column grid of choices run by MoreChooseOneAdapter.
 * The constructor creates one adapter per holder and attaches it to the grid. Through
 * updateCommonMode, bind passes the item's value type, value list, setup flag and current value to
 * the adapter. It also installs a listener that forwards the adapter's int or boolean selection,
 * with the item, to mListener.onDeviceCommonPropChanged.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.MoreChooseOneAdapter;
import com.by.smart.appkit.info.entities.RadioGroupData;
import com.by.smart.appkit.utils.ByLog;

public class MoreChooseOneViewHolder extends AbstractViewHolder<RadioGroupData> {

    @LayoutRes
    public static final int LAYOUT = R.layout.more_choose_view_item;

    private static final String TAG = "MoreChooseOneViewHolder";

    @BindView(R.id.tv_mode_title)
    TextView title;
    @BindView(R.id.rv_mode)
    RecyclerView mRv;

    private MoreChooseOneAdapter mAdapter;
    private Boolean mIsFirstTime = true;

    public MoreChooseOneViewHolder(View itemView) {
        super(itemView);

        ByLog.d(TAG, "Create MoreChooseOneViewHolder");
        mAdapter = new MoreChooseOneAdapter(itemView.getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 3);
        mRv.setLayoutManager(gridLayoutManager);
        mRv.setAdapter(mAdapter);
    }

    /**
     * The title falls back from display name to prop name to empty text. Any exception, including
     * one raised while the adapter reads the data, is printed and leaves the row as far as it got.
     */
    private void updateCommonMode(RadioGroupData dataBean) {
        try {
            ByLog.e(TAG, "updateCommonMode valueList:" + dataBean.getCommon_value_list());
            if(dataBean.getDisplay_name() != null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
                title.setText(dataBean.getDisplay_name());
            } else if (dataBean.getProp() != null) {
                title.setText(dataBean.getProp());
            } else {
                title.setText("");
            }

            mAdapter.setOriginalData(dataBean.getValue_type(),
                    dataBean.getCommon_value_list(),
                    dataBean.getSetup(),
                    dataBean.getCommon_curr_value());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bind(final RadioGroupData dataBean) {
        updateCommonMode(dataBean);

        if(!mIsFirstTime) {
            return;
        }

        // The listener captures this bind's dataBean, so a selection is reported for the item that
        // was bound when the listener was set. When mListener is null, the selection is dropped.
        mAdapter.setOnClickItemListener(new MoreChooseOneAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int curValue) {
                if(mListener != null) {
                    ByLog.e(TAG, "onItemClick int");
                    mListener.onDeviceCommonPropChanged(dataBean, curValue);
                }
            }

            @Override
            public void onItemClick(boolean curValue) {
                if(mListener != null) {
                    ByLog.e(TAG, "onItemClick boolean");
                    mListener.onDeviceCommonPropChanged(dataBean, curValue);
                }
            }
        });
    }
}
