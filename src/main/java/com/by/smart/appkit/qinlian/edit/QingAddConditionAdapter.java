/*
 * Shows one row per condition device and passes clicks up to the activity. setData stores the
 * caller's list and redraws everything. Each row is drawn by QingAddConditionViewHolder. Name
 * clicks and child clicks from a holder are relayed to whichever listeners the activity has
 * registered when the click happens.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnGroupItemClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingConditionDeviceList;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: QingAddConditionAdapter
 * @Description: 触发条件设备列表适配器
 **/
public class QingAddConditionAdapter extends RecyclerView.Adapter<QingAddConditionViewHolder> {
    private static final String TAG = "QingDeviceEditAdapter";

    /**
     * Starts empty; setData stores the given reference without copying, and may set it to null,
     * which getItemCount and onBindViewHolder both treat as no rows.
     */
    private List<GetQingConditionDeviceList.DataBean> mItemList = new ArrayList<>();

    private ByOnItemClickListener mNameListener;

    private ByOnGroupItemClickListener mGroupListener;

    public QingAddConditionAdapter(Context context) {

    }


    @Override
    public int getItemCount() {
        return (mItemList == null) ? 0 : mItemList.size();
    }

    public void setData(List<GetQingConditionDeviceList.DataBean> datas) {
        mItemList = datas;
        // A full refresh; every visible row is rebound with the new list.
        notifyDataSetChanged();
    }

    public void setGroupListener(ByOnGroupItemClickListener listener) {
        this.mGroupListener = listener;
    }

    public void setOnNameListener(ByOnItemClickListener listener) {
        this.mNameListener = listener;
    }


    /**
     * @method onBindViewHolder
     * @description 赋值view item的数据和回调
     */
    @Override
    public void onBindViewHolder(@NonNull QingAddConditionViewHolder holder, final int position) {
        if (mItemList == null) {
            return;
        }
        final GetQingConditionDeviceList.DataBean itemBean = mItemList.get(position);
        if (itemBean == null) {
            return;
        }
        holder.bind(itemBean, position);
        // Fresh wrappers are set on every bind; they read mNameListener and mGroupListener at
        // click time, so listeners registered after binding still receive clicks.
        holder.setNameListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                if (null != mNameListener) {
                    // The position reported by the holder is passed on unchanged; the activity
                    // uses it as an index into its list.
                    mNameListener.onItemClick(view, adapterPosition);
                }
            }
        });
        holder.setGroupListener(new ByOnGroupItemClickListener() {
            @Override
            public void onItemClick(View view, int groupPosition, int childPosition) {
                if (null != mGroupListener) {
                    // Group and child positions pass through as reported, for the activity's
                    // two-level lookup.
                    mGroupListener.onItemClick(view, groupPosition, childPosition);
                }
            }
        });
    }


    /**
     * @method onCreateViewHolder
     * @description 创建view item
     */
    @Override
    public QingAddConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        View inflate = inflater.inflate(R.layout.qing_add_condition_item, parent, false);
        return new QingAddConditionViewHolder(inflate);
    }
}
