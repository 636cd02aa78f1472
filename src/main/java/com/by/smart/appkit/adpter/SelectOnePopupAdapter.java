/*
 * Shows a plain list of strings for picking one entry, with no selected-state styling. Each string
 * is drawn as a title alone, or as a title plus a subtitle when it contains a line break. A click
 * passes the row's current adapter position to the listener that was set before binding.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class SelectOnePopupAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<String> mData;
    private ByOnItemClickListener mOnItemClickListener;

    public SelectOnePopupAdapter(Context context) {
        // The inflater is built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return null == mData ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectViewHolder viewHolder = (SelectViewHolder) holder;
        String text = mData.get(position);
        // Splits at the first line break only, and the limit of 2 keeps any later breaks in the
        // subtitle. Example: "Floor 1\nEast\nWing" gives the title "Floor 1" and the subtitle
        // "East\nWing". "Floor 1\n" gives an empty subtitle that is still visible.
        if (text.contains("\n")) {
            String[] splitText = text.split("\\n", 2);
            viewHolder.mTitleView.setText(splitText[0]);
            viewHolder.mSubtitleView.setText(splitText[1]);
            viewHolder.mSubtitleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTitleView.setText(text);
            // Hiding the subtitle here matters because a recycled holder may still show one from
            // an earlier row.
            viewHolder.mSubtitleView.setVisibility(View.GONE);
        }

        // Only rows bound while a listener is set get a click handler. The inner check honours a
        // later removeOnItemClickListener.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        int adapterPosition = holder.getAdapterPosition();
                        ByLog.d("SelectOnePopupAdapter", "onClick " + " adapterPosition:" + adapterPosition);
                        mOnItemClickListener.onItemClick(holder.itemView, adapterPosition);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout_ attributes of the item's root view, so
        // RecyclerView's default layout params apply instead.
        View view = inflater.inflate(R.layout.select_one_popup_item, null, false);
        return new SelectViewHolder(view);
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitleView;
        public TextView mSubtitleView;

        public SelectViewHolder(View view) {
            super(view);
            mTitleView = view.findViewById(R.id.tv_title);
            mSubtitleView = view.findViewById(R.id.tv_subtitle);
        }
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(List<String> dataList) {
        this.mData = dataList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
