/*
 * Shows a single-choice list built from rows of strings, marking one preset row with a check image
 * and reporting taps by adapter position. The first row shows only its first string; every later
 * row adds the second string in parentheses.
 */
package com.by.smart.appkit.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

public class SelectResetBleBrandAdapter extends RecyclerView.Adapter {

    /**
     * Each row needs at least one string, and every row after the first needs at least two. E.g.
     * {"A","X"} at position 2 shows "A(X)".
     */
    private String[][] mData;
    /**
     * Set only in the constructor and changed by no method here, so taps alone do not move the
     * check mark.
     */
    private int mSelectedPosition;
    private ByOnItemClickListener mOnItemClickListener;

    public SelectResetBleBrandAdapter(String[][] data, int selectedPosition) {
        mData = data;
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SelectViewHolder.
        SelectViewHolder viewHolder = (SelectViewHolder) holder;
        String[] nameAndRegion = mData[position];

        final String dataStr = position == 0 ? nameAndRegion[0] : (nameAndRegion[0] + "("+nameAndRegion[1]+")");

        viewHolder.mTextView.setText(dataStr);
        if (position == mSelectedPosition) {
            viewHolder.mImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImageView.setVisibility(View.GONE);
        }

        // A handler is attached only if a listener was set before this bind. The lambda reads the
        // field again, so after removeOnItemClickListener, taps on rows already bound do nothing.
        if (null != mOnItemClickListener) {
            holder.itemView.setOnClickListener(v -> {
                if (null != mOnItemClickListener) {
                    // Read at click time rather than captured at bind, so it follows moves in the
                    // list. It can be RecyclerView.NO_POSITION (-1) for a row being removed.
                    int pos = holder.getAdapterPosition();
                    ByLog.d("SelectResetBleBrandAdapter", "onClick  adapterPosition:" + pos);
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_house_type_item, parent, false);
        SelectViewHolder viewHolder = new SelectViewHolder(view);
        return viewHolder;
    }

    public void removeOnItemClickListener() {
        this.mOnItemClickListener = null;
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public ImageView mImageView;

        public SelectViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_select_floor_item);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_selected_item);
        }
    }

}
