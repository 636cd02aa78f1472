/*
 * Keeps a list of named remote keys, each with a send state, and shows them as fixed-width buttons
 * in a RecyclerView grid. setData builds fresh entries from plain names, all in state 0.
 * updateOneItem and resetOneItem change one entry's state and redraw only that row, and
 * onBindViewHolder gives state 1 the pressed look. Clicks and state changes go out through the one
 * OnClickItemListener, and isOneKeyMatch tells whether any key has reached state 1.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteByAdapter extends RecyclerView.Adapter<RemoteByAdapter.VideoHolder> {
    private static final String TAG = "RemoteByAdapter";
    /**
     * Null until the first setData call, and every reader treats null as an empty list.
     */
    private List<ByRemoteEntry> mDataList;
    private Context              context;
    private int                  mItemWidth;
    private OnClickItemListener mOnClickItemListener;

    /**
     * Holds one key name and its send state; the fields are private but read and written directly
     * by the enclosing adapter.
     */
    public class ByRemoteEntry {
        private String name;
        private int    result; // 0 未发送 1 发送匹配 2 发送 不匹配
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    public interface OnClickItemListener {
        void onItemClick(int position);

        /**
         * Called from updateOneItem whenever any entry holds state 2 after an update.
         */
        void onTransferNext(int position);
    }

    public RemoteByAdapter(Context context) {
        this.context = context;
        // Four items share the screen width less 50 dp, e.g. if 50 dp is 150 px on a 1080 px
        // screen, each item is (1080 - 150) / 4 = 232 px; computed once, at construction.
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
     * Stops at the first entry in state 1; returns false for a null or empty list or when no entry
     * matches.
     */
    public boolean isOneKeyMatch() {
        if (mDataList == null || mDataList.size() == 0) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).result == 1) {
                result = true;
                break;
            }
        }
        return result;
    }


    public void updateOneItem(int position, int result) {
        if (mDataList != null && position < mDataList.size()) {
            mDataList.get(position).result = result;
            notifyItemChanged(position);
            boolean bResult = false;
            // Scans the whole list, not just the updated entry, so a state 2 left on any other
            // entry also fires onTransferNext, which reports the position just updated.
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).result == 2) {
                    bResult = true;
                    break;
                }
            }
            if (bResult && mOnClickItemListener != null) {
                mOnClickItemListener.onTransferNext(position);
            }
        }
    }

    /**
     * Returns an entry to state 0 without notifying the listener; positions at or past the list
     * size are ignored.
     */
    public void resetOneItem(int position) {
        if (mDataList != null && position < mDataList.size()) {
            mDataList.get(position).result = 0;
            notifyItemChanged(position);
        }
    }

    /**
     * 设置数据
     */
    public void setData(@NonNull List<String> list) {
        // Entries are rebuilt from the names, so all earlier states are dropped and every key
        // starts at 0.
        if (mDataList != null) {
            mDataList.clear();
        } else {
            mDataList = new ArrayList<>();
        }
        for (int i = 0; i < list.size(); i++) {
            ByRemoteEntry entry = new ByRemoteEntry();
            entry.name = list.get(i);
            entry.result = 0;
            mDataList.add(entry);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        String name  = mDataList.get(position).name;
        int    state = mDataList.get(position).result;
        if (name != null && !TextUtils.isEmpty(name)) {
            holder.btnKey.setText(name);
        } else if (name != null && !TextUtils.isEmpty(name)) {
            holder.btnKey.setText(name);
        } else {
            holder.btnKey.setText("unknown");
        }
        // Only state 1 is drawn as pressed; states 0 and 2 look the same.
        if (state == 1) {
            holder.btnKey.setBackgroundResource(R.drawable.btn_remote_by_press);
            holder.btnKey.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.btnKey.setBackgroundResource(R.drawable.btn_remote_by_selector);
            holder.btnKey.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        holder.itemView.setTag(position);
        holder.btnKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickItemListener != null) {
                    try {
                        int adapterPosition = holder.getAdapterPosition();
                        ByLog.d(TAG, "onClick  adapterPosition:" + adapterPosition);
                        // Passes the position captured at bind time; the holder's adapter position
                        // is only logged. Listener exceptions are printed, not rethrown.
                        mOnClickItemListener.onItemClick(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_function_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Overrides the inflated width with the precomputed quarter width; inflating with the
        // parent is what supplies these layout params.
        layoutParams.width = mItemWidth;
        return new VideoHolder(view);
    }
}
