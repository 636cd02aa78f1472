/*
 * Shows one row per group of patrol results; each row holds an inner RecyclerView with its own
 * DevicePatrolDataAdapter. setData swaps in the list of groups and redraws every row, and
 * onBindViewHolder passes the group at a position to that row's holder, which hands it to the
 * inner adapter.
 */
package com.by.smart.appkit.patrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseDevicePatrolResultBean;

import java.util.List;

public class DevicePatrolTotalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DevicePatrolDataAdapter";

    private List<List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean>> mItemList;

    //<-- 加载 item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_device_room_total_item, parent, false);
        DevicePatrolTotalAdapter.ViewHolder holder = new DevicePatrolTotalAdapter.ViewHolder(view);
        return holder;
    }

    //--> 将新的 itemView 绑定到适当的位置
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips positions outside the list. While mItemList is null getItemCount is 0, so binding
        // only runs after setData has supplied a list.
        if (position >= 0 && position < mItemList.size()) {
            DevicePatrolTotalAdapter.ViewHolder vh = (DevicePatrolTotalAdapter.ViewHolder)holder;
            vh.bindData(mItemList.get(position));
        }
    }

    //--> 决定外部 数据 的个数
    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public void setData(List<List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean>> listDatas) {
        // The list is kept by reference, so later changes made by the caller show up on the next
        // redraw.
        mItemList = listDatas;
        //刷新列表
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rv_device_patrol_total)
        RecyclerView rvDevicePatrolTotal;
        private DevicePatrolDataAdapter mAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            //butterknife绑定
            ButterKnife.bind(this, itemView);

            // Each holder creates its inner adapter once and reuses it when the row is rebound to
            // another group.
            mAdapter = new DevicePatrolDataAdapter();
            rvDevicePatrolTotal.setAdapter(mAdapter);
            mAdapter.attachRecyclerView(rvDevicePatrolTotal);
        }

        public void bindData(List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean> data) {
        //--> 填充实体数据
            mAdapter.setData(data);
        }
    }
}
