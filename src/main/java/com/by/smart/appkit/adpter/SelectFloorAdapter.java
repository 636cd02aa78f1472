/*
 * Lists floor names as single-select rows. setData supplies the strings together with the index to
 * highlight. Binding gives that row the accent colour, bold text and a visible check image, and
 * gives every other row the normal colour, plain text and a hidden image. A click does not move
 * the highlight: it reports the clicked position to the listener, and the caller must call setData
 * again with the new index to redraw.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class SelectFloorAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<String> mData;
    private int mSelectedPosition;
    private ByOnItemClickListener mOnItemClickListener;

    public SelectFloorAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectViewHolder viewHolder = (SelectViewHolder) holder;
        viewHolder.mTextView.setText(mData.get(position));

        // A selected index outside the list, such as -1, highlights no row.
        if (position == mSelectedPosition) {
            viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.sample_deploy));
            viewHolder.mTextView.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.mImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
            viewHolder.mTextView.setTypeface(Typeface.DEFAULT);
            viewHolder.mImageView.setVisibility(View.GONE);
        }

        // The click handler is attached only when a listener exists at bind time, so call
        // setOnItemClickListener before setData. The inner check honours a later
        // removeOnItemClickListener.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Read at click time, the position reflects any moves since binding.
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
        public TextView mTextView;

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
     * Replaces the list and the highlighted index together, then redraws every row.
     */
    public void setData(List<String> dataList, int selectedPosition) {
        this.mData = dataList;
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
