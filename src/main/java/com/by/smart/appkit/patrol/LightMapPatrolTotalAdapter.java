/*
 * Shows a list whose rows each hold a nested vertical list. setData stores a list of lists, and
 * each outer position becomes one row inflated from patrol_device_room_total_item. bindData then
 * hands that position's inner list to the row's own LightMapPatrolDataAdapter. The inner adapter,
 * layout manager and divider are built once per holder in the constructor, so recycling a row only
 * swaps its data.
 */
package com.by.smart.appkit.patrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseLightMapPatrolResultBean;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;

import java.util.List;

public class LightMapPatrolTotalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The outer index is the row and the inner list holds the beans drawn inside that row; null
     * means no rows.
     */
    private List<List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>> mItemList;

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the stored list are ignored, and the holder keeps whatever it showed
        // before.
        if (position < 0 || position >= mItemList.size()) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(mItemList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_device_room_total_item, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rv_device_patrol_total)
        RecyclerView rvTotal;

        private LightMapPatrolDataAdapter mAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Each holder creates one inner adapter and keeps it for its whole life; bindData
            // reuses it rather than building a new one per bind.
            mAdapter = new LightMapPatrolDataAdapter();
            rvTotal.setAdapter(mAdapter);
            rvTotal.setHasFixedSize(true);
            rvTotal.setLayoutManager(new WrapContentLinearLayoutManager(itemView.getContext()));
            DividerItemDecoration decoration = new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.shape_patrol_decoration_line));
            rvTotal.addItemDecoration(decoration);
            rvTotal.setAdapter(mAdapter);
        }

        public void bindData(List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean> beans) {
            mAdapter.setData(beans);
        }
    }


    /**
     * Stores the given list itself rather than a copy, then redraws every row; passing null makes
     * getItemCount report zero.
     */
    public void setData(List<List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }
}
