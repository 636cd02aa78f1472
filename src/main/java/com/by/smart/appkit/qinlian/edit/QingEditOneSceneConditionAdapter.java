/*
 * Shows the scene's trigger conditions, one row per LaunchBean, with "【value name】name" and the
 * device name beside it. The adapter holds the caller's list itself, so addOneItem, deleteOneItem
 * and updateOneItem change that same list, and setData must run before any of them. Row clicks
 * pass the holder's current adapter position to the listener.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class QingEditOneSceneConditionAdapter extends RecyclerView.Adapter<QingEditOneSceneConditionAdapter.ViewHolder> {
    private static final String TAG = "QingEditOneSceneConditionAdapter";
    /**
     * Same list object the caller passed to setData; null until then.
     */
    private List<LaunchBean> mItemList;
    private ByOnItemClickListener mListener;

    public QingEditOneSceneConditionAdapter(Context context) {
        ByLog.d(TAG, "QingEditOneSceneConditionAdapter");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_qing_condition_name)
        TextView tvConditionName;
        @BindView(R.id.tv_qing_condition_area)
        TextView tvConditionAreaName;

        public ViewHolder(View itemView) {
            super(itemView);
            //itemView为当前子Item layout，使用itemView.findViewById可以获取子Item中的子控件
            ButterKnife.bind(this, itemView);
        }
    }

    public void addOneItem(LaunchBean launch) {
        ByLog.d(TAG, "addOneItem");

        // Needs a list that can grow; a null list or an unmodifiable one throws here.
        mItemList.add(launch);
        notifyDataSetChanged();
    }

    /**
     * Deletes an item from the adapter at the specified position.
     *
     *
     * @param position The adapter position of the item to delete.
     */
    public void deleteOneItem(int position) {
        ByLog.d(TAG, "deleteOneItem");

        // Removes by index; a position outside 0..size-1 throws IndexOutOfBoundsException.
        mItemList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(mItemList == null) {
            return 0;
        }

        return mItemList.size();
    }

    public void setData(List<LaunchBean> mFlowList) {
        this.mItemList = mFlowList;

        notifyDataSetChanged();
    }

    public void setItemListener(ByOnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Positions outside the list are ignored, and only the replaced row is redrawn.
     */
    public void updateOneItem(LaunchBean launch, int position) {
        if(position >= 0 && position < mItemList.size()) {
            mItemList.set(position, launch);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(QingEditOneSceneConditionAdapter.ViewHolder holder, int position) {
        if(mItemList == null) {
            return;
        }
        // A null entry leaves the row without new text or click handler.
        if(mItemList.get(position) == null) {
            return;
        }
        ByLog.d(TAG, "onBindViewHolder position:" + position);

        LaunchBean launch = mItemList.get(position);

        String launch_content = "【" + launch.getBy_value_name() + "】";
        launch_content += launch.getName();

        holder.tvConditionName.setText(launch_content);
        holder.tvConditionAreaName.setText(launch.getDevice_name());

        // The position is looked up when clicked, so it follows later adds and deletes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public QingEditOneSceneConditionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_edit_one_scene_condition_item, parent, false);
        return new QingEditOneSceneConditionAdapter.ViewHolder(view);
    }
}
