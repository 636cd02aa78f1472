/*
 * Shows a list of groups of linkage patrol results, with one outer row for each inner list. Each
 * outer row hosts its own nested RecyclerView, which is driven by a LocalLinkPatrolDataAdapter.
 * setData replaces the outer list and redraws everything. On binding, a row hands its inner list
 * to its nested adapter, so the nested contents follow whichever position the recycled holder is
 * showing at the time.
 */
package com.by.smart.appkit.patrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseLocalLinkPatrolResultBean;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * 联动巡检 总的场景巡检适配器
 */

public class LocalLinkPatrolTotalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The outer list, where each element is one row's results; it is held as given, not copied.
     */
    private List<List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>> mItemList;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setData is
        // called.
        return null == mItemList ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are ignored rather than throwing.
        if (position >= 0 && position < mItemList.size()) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindData(mItemList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_device_room_total_item, parent, false);
        return new ViewHolder(v);
    }

    public void setData(List<List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>> items) {
        mItemList = items;
        // This is a full refresh; no per-item change tracking is done.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_device_patrol_total)
        RecyclerView rvTotal;
        /**
         * Created once per holder and kept across rebinds; only its data is swapped.
         */
        private LocalLinkPatrolDataAdapter mAdapter;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            mAdapter = new LocalLinkPatrolDataAdapter();
            rvTotal.setAdapter(mAdapter);
            rvTotal.setHasFixedSize(true);
            rvTotal.setLayoutManager(new WrapContentLinearLayoutManager(v.getContext()));

            // Draws a vertical divider between nested rows, using the patrol divider drawable
            // instead of the default one.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(v.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(v.getContext(),
                    R.drawable.shape_patrol_decoration_line));
            rvTotal.addItemDecoration(dividerItemDecoration);
            rvTotal.setAdapter(mAdapter);
        }

        public void bindData(List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean> list) {
            // Passes this row's inner list to the nested adapter, replacing whatever it showed for
            // the previous position.
            mAdapter.setData(list);
        }
    }
}
