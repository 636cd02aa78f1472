/*
 * Shows a list of LaunchBean properties as tappable rows whose look follows a parallel list of
 * integer statuses, with an optional dot on key properties. setData must supply both lists with
 * one status per item, and onBindViewHolder reads them by the same position. A tap only reports
 * the current adapter position to the listener; redrawing after a status change takes another
 * setData.
 */
package com.by.smart.appkit.qinlian.edit;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;

/**
 * Trigger properties of one device (or one key) to choose from. Status 16 is selectable, 17 is
 * selected and 0 is disabled; the activity owns the status list and decides what a tap does.
 */
public class QingChooseDeviceScenePropAdapter extends RecyclerView.Adapter<QingChooseDeviceScenePropAdapter.ViewHolder> {
    private static final String TAG = "QingChooseDeviceScenePropAdapter";
    private ArrayList<LaunchBean> mItemList;
    /**
     * Parallel to mItemList; index i holds the status of item i.
     */
    private ArrayList<Integer> mStatusList;
    private boolean mShowTypeDot;
    private ByOnItemClickListener mListener;

    public QingChooseDeviceScenePropAdapter() {
        ByLog.d(TAG, "QingChooseDeviceScenePropAdapter");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_choose_prop_name)
        TextView tvName;
        @BindView(R.id.iv_choose_prop_dot)
        ImageView ivTypeDot;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills tvName and ivTypeDot through the generated ViewBinding; a missing view throws
            // here.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Counts items only, so a shorter status list does not shrink the count.
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * status holds one entry per item. showTypeDot shows the dot of key properties.
     */
    public void setData(ArrayList<LaunchBean> data, ArrayList<Integer> status, boolean showTypeDot) {
        // The lists are kept by reference, so the caller's later changes show after the next
        // notify.
        mItemList = data;
        mStatusList = status;
        mShowTypeDot = showTypeDot;
        notifyDataSetChanged();
    }

    public void setListener(ByOnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows past the end of the status list return early and keep whatever a recycled holder
        // last showed.
        if (mItemList == null || mStatusList == null || position >= mStatusList.size()) {
            return;
        }
        LaunchBean launchBean = mItemList.get(position);
        holder.tvName.setText(launchBean.getBy_value_name());

        // The dot needs both the flag and a key equal to "key"; the GONE branch resets recycled
        // rows.
        if (mShowTypeDot && "key".equals(launchBean.getKey())) {
            holder.ivTypeDot.setVisibility(View.VISIBLE);
            holder.ivTypeDot.setImageResource(R.drawable.yellow_dot);
        } else {
            holder.ivTypeDot.setVisibility(View.GONE);
        }

        int status = mStatusList.get(position);
        // Any status other than 16 or 17, such as 0, gets the disabled style; every row still gets
        // a click listener.
        if (status == 17) {
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_selected);
            holder.tvName.setTextColor(Color.parseColor("#1897F2"));
            holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (status == 16) {
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_default);
            holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
            holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_disable);
            holder.tvName.setTextColor(Color.parseColor("#661F2020"));
            holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // getAdapterPosition is read at tap time, so it reflects moves since binding;
                    // it is -1 (NO_POSITION) if the row was removed.
                    mListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_choose_scene_prop_item, parent, false);
        return new ViewHolder(view);
    }
}
