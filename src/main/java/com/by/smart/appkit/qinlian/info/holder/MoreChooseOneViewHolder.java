/*
 * Shows a property as a titled three-column grid of choices in a nested RecyclerView. The
 * constructor builds the adapter and the grid once. Each bind goes through updateCommonMode, which
 * hands the item's value type, value list, a writable flag and the current value to the adapter.
 * Choices picked in the adapter come back as an int or a boolean and are forwarded, together with
 * the bound item, to the inherited listener.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.MoreChooseOneAdapter;
import com.by.smart.appkit.qinlian.info.data.MoreChooseOneData;
import com.by.smart.appkit.utils.ByLog;

public class MoreChooseOneViewHolder extends AbstractViewHolder<MoreChooseOneData> {
    @LayoutRes
    public static final int LAYOUT = R.layout.more_choose_view_item;
    private static final String TAG = "MoreChooseOneViewHolder";

    @BindView(R.id.tv_mode_title)
    TextView title;
    @BindView(R.id.rv_mode)
    RecyclerView mRv;

    private MoreChooseOneAdapter mAdapter;
    /**
     * bind returns before setting the click listener whenever this is false. It starts out true.
     */
    private Boolean mIsFirstTime = true;

    public MoreChooseOneViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create MoreChooseOneViewHolder");

        mAdapter = new MoreChooseOneAdapter(itemView.getContext());
        GridLayoutManager grid = new GridLayoutManager(itemView.getContext(),3);
        mRv.setLayoutManager(grid);
        mRv.setAdapter(mAdapter);
    }

    private void updateCommonMode(MoreChooseOneData data) {
        // 更新计量数据
        try {
            ByLog.e(TAG, "updateCommonMode valueList:" + data.getValue_list()
                    + ", currentValue:" + data.getCurrentValue());
            // Falls back to the piid when prop_name is null or empty.
            if ((data.getProp_name() != null) && !TextUtils.isEmpty(data.getProp_name())) {
                title.setText(data.getProp_name());
                ByLog.e(TAG, "updateCommonMode dataBean.getProp_name():" + data.getProp_name()
                        + ", currentValue:" + data.getCurrentValue());
            } else {
                title.setText(data.getPiid());
            }

            // 是否可写
            boolean writable = data.getAccess().contains("write") ? true : false;
            // Any exception before this call, such as a null access, skips it, so the adapter
            // keeps the data from the previous bind. The error is only printed.
            mAdapter.setOriginalData(data.getValue_type(), data.getValue_list(), writable ? 1 : 0, data.getCurrentValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the given Object to the ViewHolder. For example setting the text of a TextView.
     *
     * @param dataBean the data to bind to this ViewHolder.
     */
    @Override
    public void bind(MoreChooseOneData dataBean) {
        updateCommonMode(dataBean);

        if (!mIsFirstTime) {
            return;
        }

        // The listener captures this bind's dataBean, so each int or boolean choice is reported
        // against the item it was set with. Nothing is sent when no listener is set.
        mAdapter.setOnClickItemListener(new MoreChooseOneAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int updateValue) {
                if (mListener != null) {
                    ByLog.e(TAG, "onItemClick int");
                    // 给设备属性赋值
                    mListener.onDeviceCommonPropChanged(dataBean, updateValue);
                }
            }

            @Override
            public void onItemClick(boolean check) {
                if (mListener != null) {
                    ByLog.e(TAG, "onItemClick boolean");
                    mListener.onDeviceCommonPropChanged(dataBean, check);
                }
            }
        });
    }
}
