/*
 * Shows a grid of fixed-width buttons labelled from 1 up to the size of the list given to setData;
 * the Integer values themselves are never read. Clicks report the holder's current adapter
 * position through OnClickItemListener.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one numbered button (1..n) per entry.
 */
public class RemoteTypeAdapter extends RecyclerView.Adapter<RemoteTypeAdapter.VideoHolder> {
    private static final String TAG = "RemoteTypeAdapter";
    /**
     * Only the size matters; after setData this is the caller's own list.
     */
    private List<Integer>       mDataList;
    private Context             context;
    private int                 mItemWidth;
    private OnClickItemListener mOnClickItemListener;

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    public interface OnClickItemListener {
        void onItemClick(int position);
    }

    public RemoteTypeAdapter(Context context) {
        this.context = context;
        // Screen width minus 50 dp, split across four items.
        mItemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 50.0F)) / 4;
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public Button btnKey;

        VideoHolder(View itemView) {
            super(itemView);
            btnKey = itemView.findViewById(R.id.btn_key_name);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 设置数据
     */
    public void setData(List<Integer> list) {
        if (mDataList != null && mDataList != list) {
            mDataList.clear();
        } else {
            mDataList = new ArrayList<>();
        }
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        // Label comes only from the position, so a list of [5, 9] still shows "1" and "2".
        String name = String.valueOf(position + 1);
        holder.btnKey.setText(name);
        holder.itemView.setTag(position);
        holder.btnKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time; it is -1 if the holder is no longer
                // bound to an item.
                int adapterPosition = holder.getAdapterPosition();
                ByLog.d(TAG, "onClick  adapterPosition:" + adapterPosition);
                try {
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onItemClick(adapterPosition);
                    }
                } catch (Exception e) {
                    // Listener exceptions are printed and swallowed.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the device item layout and overrides its width with mItemWidth.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_device_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mItemWidth;
        return new VideoHolder(view);
    }

}
