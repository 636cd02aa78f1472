/*
 * Lists WifiDeviceListBean entries as single-select rows, each labelled with its full name.
 * setData supplies the list and the index to highlight. Binding gives that row the accent colour
 * and a visible check image, and the others gray text and a hidden image. Clicks only report the
 * current adapter position to the listener, so the caller must pass a new index to setData to move
 * the highlight. The row layout and view ids are shared with the floor and house-type lists.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.UpgradeProjectModelListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class SelectProjectUpgradeAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<UpgradeProjectModelListBean.DataBean.WifiDeviceListBean> mData;
    private int mSelectedPosition;
    private ByOnItemClickListener mOnItemClickListener;

    public SelectProjectUpgradeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectViewHolder viewHolder = (SelectViewHolder) holder;
        // mData is non-null here because RecyclerView asks only for positions below getItemCount,
        // which is 0 while the list is null.
        UpgradeProjectModelListBean.DataBean.WifiDeviceListBean bean = mData.get(position);
        viewHolder.mTextView.setText(bean.getFull_name());

        // mSelectedPosition is a plain index, so a value such as -1 leaves every row
        // unhighlighted.
        if (position == mSelectedPosition) {
            viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.sample_deploy));
            viewHolder.mImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            viewHolder.mImageView.setVisibility(View.GONE);
        }

        // The handler is attached only when a listener exists at bind time, so set the listener
        // before setData. The inner check honours a later removeOnItemClickListener.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position is read when clicked, so it follows any moves since
                        // binding.
                        int adapterPosition = holder.getAdapterPosition();
                        ByLog.d("SelectFloorAdapter", "onClick " + " adapterPosition:" + adapterPosition);

                        mOnItemClickListener.onItemClick(holder.itemView, adapterPosition);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.select_house_type_item, parent, false);
        return new SelectViewHolder(view);
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public TextView  mTextView;

        public SelectViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.tv_select_floor_item);
            mImageView = view.findViewById(R.id.iv_selected_item);
        }
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    /**
     * Replaces the list and the highlighted index together and redraws every row, with no
     * finer-grained update.
     */
    public void setData(List<UpgradeProjectModelListBean.DataBean.WifiDeviceListBean> dataList, int selectedPosition) {
        this.mData = dataList;
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
