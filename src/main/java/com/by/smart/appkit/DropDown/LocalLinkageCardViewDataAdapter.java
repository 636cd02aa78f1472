/*
 * Lists local linkages in a RecyclerView. Each row shows the name, a quick-start icon, a type icon
 * and a status icon, all derived from several integer fields of the entry. setData replaces the
 * list and redraws, getItemCount and onBindViewHolder read that same list, and onCreateViewHolder
 * inflates linkage_item_style3 rows. A click handler is installed on every bind and checks the
 * listener only when a row is clicked. Setting or removing the listener therefore affects rows
 * already on screen.
 */
package com.by.smart.appkit.DropDown;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalLinkageModel;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class LocalLinkageCardViewDataAdapter extends RecyclerView.Adapter<LocalLinkageCardViewDataAdapter.ViewHolder> {
    /**
     * Stored as passed, not copied; a null list counts as zero items.
     */
    private List<LocalLinkageModel.DataBean.HouseLinkageListBean> mLinkageList;
    private ByOnItemClickListener mOnItemClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_Type)
        ImageView ivType;
        @BindView(R.id.iv_quick_Type)
        ImageView ivQuickType;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.iv_status)
        ImageView ivStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // These are default images set once per holder; binding may replace the type icon's
            // image and hides or shows both icons.
            ivType.setImageResource(R.drawable.smart_speed);
            ivQuickType.setImageResource(R.drawable.auto_start);
        }
    }


    @Override
    public int getItemCount() {

        return mLinkageList == null ? 0 : mLinkageList.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    public void setData(List<LocalLinkageModel.DataBean.HouseLinkageListBean> list) {

        this.mLinkageList = list;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // An empty or missing list leaves the row untouched.
        if (mLinkageList == null || mLinkageList.size() == 0) {
            return;
        }
        LocalLinkageModel.DataBean.HouseLinkageListBean linkAge = mLinkageList.get(position);
        viewHolder.tvName.setText(linkAge.getLocallinkage_name());

        // Holds the linkage status, despite its name; the entry's own getScene_type is read
        // separately below.
        int scene_type = linkAge.getLocallinkage_status();
        int localscene_sync_status = linkAge.getLocallinkage_sync_status();

        // The quick-start icon is shown only when the reboot flag is exactly 1.
        if (linkAge.getLocal_device_reboot() == 1) {
            viewHolder.ivQuickType.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivQuickType.setVisibility(View.GONE);
        }

        // In this branch the type icon is zk when dd_control is 1 and smart_speed otherwise. The
        // changed flag is checked before the status, so a changed entry shows update_execute even
        // when its status is 0 or 2.
        if (linkAge.getScene_type() == 2) {
            viewHolder.ivType.setVisibility(View.VISIBLE);

            if (linkAge.getDd_control() == 1) {
                viewHolder.ivType.setImageResource(R.drawable.zk);
            } else {
                viewHolder.ivType.setImageResource(R.drawable.smart_speed);
            }
            if (linkAge.isChanged()) {
                viewHolder.ivStatus.setImageResource(R.drawable.update_execute);
            } else {
                // For example, status 3 with sync status 0 gives warning_excute, because any
                // status other than 0 or 2 reaches the sync check.
                if (scene_type == 0) {
                    viewHolder.ivStatus.setImageResource(R.drawable.not_excute);
                } else if (scene_type == 2) {
                    viewHolder.ivStatus.setImageResource(R.drawable.error_excute);
                } else {
                    // a sync status of 1 means the linkage was synced successfully
                    if (localscene_sync_status == 1) {
                        viewHolder.ivStatus.setImageResource(R.drawable.success_excute);
                    } else {
                        viewHolder.ivStatus.setImageResource(R.drawable.warning_excute);
                    }
                }
            }
        } else {
            // For other scene types, the type icon is hidden and the status is checked first. The
            // changed flag matters only for statuses other than 0 and 2; for example, status 2
            // with changed true shows error_excute.
            viewHolder.ivType.setVisibility(View.GONE);
            if (scene_type == 0) {
                viewHolder.ivStatus.setImageResource(R.drawable.not_excute);
            } else if (scene_type == 2) {
                viewHolder.ivStatus.setImageResource(R.drawable.error_excute);
            } else {
                if (linkAge.isChanged()) {
                    viewHolder.ivStatus.setImageResource(R.drawable.update_execute);
                } else {
                    viewHolder.ivStatus.setImageResource(R.drawable.success_excute);
                }
            }

        }

        // This handler replaces any set by an earlier bind of this recycled holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {

                    final int bindingPos = viewHolder.getBindingAdapterPosition();

                    ByLog.d("LocalLinkageCardViewDataAdapter", "bindingPos:" + bindingPos);

                    // Rejects -1 for an unbound holder and any position past the end of a list
                    // that has shrunk since binding.
                    if (bindingPos >= 0 && bindingPos < mLinkageList.size()) {
                        mOnItemClickListener.onItemClick(v, bindingPos);
                    }
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView adds the row; the parent is passed so layout
        // params resolve.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.linkage_item_style3, viewGroup, false);
        ViewHolder avh = new ViewHolder(view);
        return avh;

    }


}
