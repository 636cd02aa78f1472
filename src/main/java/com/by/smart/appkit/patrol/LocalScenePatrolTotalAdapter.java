/*
 * Shows a list of groups of patrol result entries, where each outer row holds its own
 * RecyclerView. setData replaces the whole outer list and redraws every row. onBindViewHolder
 * hands the inner list at that position to the holder, and bindData passes it on to the holder's
 * LocalScenePatrolDataAdapter. Each holder builds its adapter, layout manager and divider once, so
 * rebinding only swaps the data shown.
 */
package com.by.smart.appkit.patrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseLocalScenePatrolResultBean;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;

import java.util.List;

public class LocalScenePatrolTotalAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Outer list with one entry per row; null counts as zero rows.
     */
    private List<List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean>> mItemList;

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A position outside the list is skipped instead of throwing.
        if (position >= 0 && position < mItemList.size()) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindData(mItemList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.patrol_device_room_total_item,
                        parent,
                        false);
        return new ViewHolder(view);
    }

    /**
     * Keeps the list reference as passed and refreshes all rows, since no per-item change is
     * worked out.
     */
    public void setData(List<List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean>> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_device_patrol_total)
        RecyclerView rvTotal;

        private LocalScenePatrolDataAdapter mAdapter;

        /**
         * ButterKnife.bind must run first, because rvTotal stays null until it does.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mAdapter = new LocalScenePatrolDataAdapter();
            rvTotal.setAdapter(mAdapter);
            rvTotal.setHasFixedSize(true);
            rvTotal.setLayoutManager(new WrapContentLinearLayoutManager(itemView.getContext()));

            // Draws vertical dividers between inner rows using the patrol decoration line shape.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    itemView.getContext(), LinearLayout.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(
                    itemView.getContext(), R.drawable.shape_patrol_decoration_line));
            rvTotal.addItemDecoration(dividerItemDecoration);
            rvTotal.setAdapter(mAdapter);
        }

        public void bindData(List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean> data) {
            mAdapter.setData(data);
        }
    }

}
