/*
 * Shows a list of SettingEntry rows in a RecyclerView, each inflated from item_setting_info with
 * an icon, name, detail text and optional red dot. setData replaces the list and redraws every
 * row, while updateDot changes only the row at position 1. A click on a row goes to the registered
 * ByOnItemClickListener with the row's current position, and does nothing while no listener is
 * set. The adapter keeps the caller's list itself, so the caller's later edits show only after a
 * notify call.
 */
package com.by.smart.appkit.settingsModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {
    private static final String TAG = "SettingAdapter";
    private List<SettingEntry> mData;

    private ByOnItemClickListener mOnItemClickListener;

    public SettingAdapter(Context context) {
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return mData == null ? 0 : mData.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    /**
     * data must not be null, because the log line reads its size before the refresh.
     */
    public void setData(List<SettingEntry> data) {
        mData = data;
        ByLog.d("AddRemoteAdapter", "setData  mData size:" + mData.size());
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Needs at least two entries, since position 1 is fixed: with three entries only the second
     * row's dot changes and only that row is rebound.
     */
    public void updateDot(boolean isCheck){
        mData.get(1).setShowDot(isCheck);
        notifyItemChanged(1);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SettingEntry entry = mData.get(position);
        holder.mIvIcon.setImageResource(entry.getImageId());
        holder.mTvName.setText(entry.getItemName());
        holder.mTvDetail.setText(entry.getItemInfo());
        // Both branches set the visibility because holders are reused, so a dot from an earlier
        // row would otherwise stay on.
        if(entry.isShowDot()){
            holder.mIvDot.setVisibility(View.VISIBLE);
        }
        else {
            holder.mIvDot.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so a row that moved after binding still
                    // reports its current place, which can be NO_POSITION (-1) during layout
                    // changes.
                    final int adapterPosition = holder.getAdapterPosition();
                    ByLog.d("AddRemoteAdapter", "onClick  adapterPosition:" + adapterPosition);
                    mOnItemClickListener.onItemClick(holder.itemView, adapterPosition);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting_info, parent, false);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvIcon;
        public TextView mTvName;
        public TextView mTvDetail;
        public ImageView mIvDot;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            mTvName = (TextView) itemView.findViewById(R.id.tv_item_name);
            // The detail text is shown in the view with id tv_version_code.
            mTvDetail = (TextView) itemView.findViewById(R.id.tv_version_code);
            mIvDot = (ImageView) itemView.findViewById(R.id.iv_red_dot);
        }
    }



    /**
     * A row model that can be changed; its dot starts hidden.
     */
    public static class SettingEntry {
        @DrawableRes
        private int imageId;
        private String itemName;
        private String itemInfo;
        private boolean mIsShowDot = false;
        /**
         * Sets the detail to an empty string, so rows built this way never pass null to setText.
         */
        SettingEntry(@DrawableRes int imageId, String name) {
            this.imageId = imageId;
            this.itemName = name;
            this.itemInfo = "";
        }

        SettingEntry(@DrawableRes int imageId, String name, String detail) {
            this.imageId = imageId;
            this.itemName = name;
            this.itemInfo = detail;
        }

        public int getImageId() {
            return imageId;
        }

        public String getItemInfo() {
            return itemInfo;
        }

        public String getItemName() {
            return itemName;
        }

        public boolean isShowDot() {
            return mIsShowDot;
        }

        /**
         * The setters change only the entry, so the caller must notify the adapter to redraw, as
         * updateDot does.
         */
        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public void setItemInfo(String itemInfo) {
            this.itemInfo = itemInfo;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setShowDot(boolean showDot) {
            mIsShowDot = showDot;
        }
    }
}
