/*
 * Shows one air-conditioner row of the action list: its name, its icon and a nested vertical list
 * of its actions. The constructor builds the nested adapter, divider and layout manager once per
 * holder, and bind only swaps the adapter's data, so recycled holders reuse them. bind hands the
 * action list and live index list to the adapter, then passes on the total delay given earlier
 * through setTotalDelayTime. Icons load through Glide, with a default drawable for missing paths.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.bean.GetQingActionDeviceList;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲邻 编辑-空调动作列表项
 */
public class AirConditionViewHolder extends AbstractActionViewHolder {
    private static final String TAG = "AirConditionViewHolder";
    @LayoutRes
    public static final int LAYOUT = R.layout.qing_edit_ac_item;

    @BindView(R.id.iv_qing_device_icon)
    ImageView mDeviceIcon;
    @BindView(R.id.tv_qing_device_name)
    TextView mTvName;
    @BindView(R.id.view_split_line)
    View mSplitLine;
    @BindView(R.id.rv_action_list)
    RecyclerView mRv;

    private QingActionAcPropAdapter mAdapter;

    public AirConditionViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create AirConditionViewHolder");
        // Created once and kept for the holder's life, so each bind refreshes data instead of
        // rebuilding the nested list.
        mAdapter = new QingActionAcPropAdapter(itemView.getContext());
        // 添加分割线
        mRv.addItemDecoration(new RecycleViewDivider(itemView.getContext(), RecyclerView.VERTICAL,
                DensityUtil.dip2px(itemView.getContext(), 8.0F),
                ContextCompat.getColor(itemView.getContext(), R.color.line_gray)));
        // The divider, layout manager and adapter are set only here, so recycled holders never
        // stack extra dividers on the nested list.
        mRv.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        mRv.setAdapter(mAdapter);
    }

    @Override
    public void bind(@NonNull GetQingActionDeviceList.DataBean dataItem, ArrayList<Integer> liveIndexList, int liveStateEntity) {
        // Any exception, for example a null action list reaching size() in the log call, is
        // printed and swallowed, which leaves the row partly updated.
        try {
            // A null name becomes empty text, so a recycled row does not keep the previous
            // device's name.
            if (dataItem.getDevice_name() != null) {
                mTvName.setText(dataItem.getDevice_name());
            } else {
                mTvName.setText("");
            }

            updateDeviceIcon(dataItem.getIcon_path());
            ByLog.e(TAG, "bind dataItem.getDevice_name():" + dataItem.getDevice_name() + ",dataItem.getAction_list():" + dataItem.getAction_list().size());
            // 更新数据
            mAdapter.setData(dataItem.getAction_list(), liveIndexList);
            // Sent after the data, using the last value from setTotalDelayTime, or 0 if it was
            // never set.
            mAdapter.setDelayTime(mTotalDelayTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void addLaunchInfo(List<LaunchBean> dataList, List<LaunchBean> singleList) {

    }

    /**
     * Loads the icon from a path through Glide, showing icn_null while loading and when the load
     * fails.
     */
    private void updateDeviceIcon(String iconPath) {
        // A null or empty path cancels any pending load and sets the default icon.
        if (iconPath != null && !TextUtils.isEmpty(iconPath)) {
            Glide.with(BYApplication.mContext).load(iconPath).placeholder(R.drawable.icn_null)
                    .error(R.drawable.icn_null).centerCrop()
                    .into(mDeviceIcon);
        } else {
            ByLog.d(TAG, "updateDeviceIcon default icon");
            // Clearing first stops an earlier request still running for this recycled view from
            // replacing the default icon once it finishes.
            Glide.with(BYApplication.mContext).clear(mDeviceIcon);
            mDeviceIcon.setImageResource(R.drawable.icn_null);
        }
    }
}
