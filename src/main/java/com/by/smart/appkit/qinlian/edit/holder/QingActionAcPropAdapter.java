/*
 * Shows one selectable row per AC action. Each row has the action's value name in brackets and,
 * below a split line, a nested list of its editable property groups. A parallel status list holds
 * each row's state: 1 is default, 2 is selected and anything else is disabled. setData supplies
 * both lists, and the click handlers write back into that same status list before asking for a
 * redraw. Tapping a default row, or any child item of a default row, makes that row the only
 * selected one; tapping a selected row returns it to default.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

public class QingActionAcPropAdapter extends RecyclerView.Adapter<QingActionAcPropAdapter.ViewHolder> {

    private static final String TAG = "QingActionAcPropAdapter";
    private Context mContext;
    private int mTotalDelayTime = 0;
    /**
     * Rows to display; while this is null the adapter reports no items.
     */
    private List<ActionListBean> mItemList;
    /**
     * Status per row, indexed like mItemList. It must hold at least as many entries as mItemList,
     * because onBindViewHolder reads it by row position.
     */
    private  List<Integer> mStatusList;

    public QingActionAcPropAdapter(Context context) {
        ByLog.d(TAG, "QingActionAcPropAdapter");
        this.mContext = context;
    }

    /**
     * Holds one row's views plus its own child adapter, which it keeps across rebinds so that only
     * the child data changes.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_qing_device_name)
        TextView tvName;

        @BindView(R.id.view_split_line)
        View splitLine;


        @BindView(R.id.rv_action_group_list)
        RecyclerView mRecyclerView;
        private QingActionAcChildAdapter mAdapter;
        private List<ActionListBean.ValueGroupBean> mValueGroupList;
        /**
         * Row-level handler for child clicks, replaced by onBindViewHolder. The child adapter's
         * listener, set in the constructor, forwards to whatever this field holds at click time.
         */
        private ByOnItemClickListener mListener;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            /*double item adapter*/
            mAdapter = new QingActionAcChildAdapter();
            mRecyclerView.setLayoutManager(new LinearLayoutManager((itemView.getContext())));
            mRecyclerView.setAdapter(mAdapter);

            /*child leaf click*/
            mAdapter.setItemClickListener(new ByOnItemClickListener() {
                @Override
                public void onItemClick(View view, int childPosition) {
                    ByLog.d("QingActionAcChildAdapter", "onItemClick position:" + childPosition);
                    if (mListener != null) {
                        mListener.onItemClick(view, childPosition);
                    }
                }
            });
        }

        public void setData(List<ActionListBean.ValueGroupBean> valueGroup) {
            this.mValueGroupList = valueGroup;
            mAdapter.setData(valueGroup);
            mAdapter.notifyDataSetChanged();
        }

        public void setListener(ByOnItemClickListener listener) {
            this.mListener = listener;
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Both list references are kept as given, so status changes made on click are visible to
     * whoever passed the status list in.
     */
    public void setData(List<ActionListBean> data, List<Integer> status) {
        mItemList = data;
        mStatusList = status;
        notifyDataSetChanged();
    }

    public void setDelayTime(int delayTime) {
        mTotalDelayTime = delayTime;
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mItemList == null) {
            return;
        }
        ActionListBean actionListBean = mItemList.get(position);
        holder.tvName.setText("【" + actionListBean.getBy_value_name() + "】");
        // Captured as final so the click handlers below act on the status this row had when it was
        // bound.
        final int status = mStatusList.get(position);
        ByLog.d(TAG, "onBindViewHolder status:" + status);
        if (status == 1) {//default
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_default);
            holder.tvName.setTextColor(Color.parseColor("#1F2020"));
        } else if (status == 2) {//selected
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_selected);
            holder.tvName.setTextColor(Color.parseColor("#1897F2"));
        } else { //disable
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_disable);
            holder.tvName.setTextColor(Color.parseColor("#661F2020"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "onClick status:" + status);
                if (status == 1) {//default
                    // Every other row is set to 1, including rows that were drawn as disabled, so
                    // after the full redraw exactly this row is selected.
                    for (int i = 0; i < mStatusList.size(); i++) {
                        if (i == position) {
                            mStatusList.set(position, 2);
                        }else{
                            mStatusList.set(i, 1);
                        }
                        ByLog.d(TAG, mItemList.get(i).getName() + mItemList.get(i).getBy_value_name());
                    }
                    notifyDataSetChanged();
                }else if (status == 2) {
                    mStatusList.set(position, 1);
                    ByLog.d(TAG, mItemList.get(position).getName());
                    notifyItemChanged(position);
                }
            }
        });

        List<ActionListBean.ValueGroupBean> showValueGroup = actionListBean.getValue_group();
        // With no groups the split line and child list are hidden. Both must be set here because a
        // recycled holder may still show them from an earlier row.
        if (showValueGroup == null || showValueGroup.size() == 0) {
            holder.splitLine.setVisibility(View.GONE);
            holder.mRecyclerView.setVisibility(View.GONE);
        } else {//不可编辑的参数去掉
            List<ActionListBean.ValueGroupBean> resultList = new ArrayList<>();
            // Example: three groups where one has un_edit 1 leave two in resultList. If all three
            // have it, the list is empty and the else branch below hides the child area.
            for (ActionListBean.ValueGroupBean item : showValueGroup){
                if (item.getUn_edit() != 1) {
                    resultList.add(item);
                }
            }
            //剔除不可编辑项后产生了空数据
            if (resultList.size() > 0) {
                holder.splitLine.setVisibility(View.VISIBLE);
                holder.mRecyclerView.setVisibility(View.VISIBLE);
                holder.setData(resultList);
                holder.setListener(new ByOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int childPosition) {
                        ByLog.d(TAG, "onItemClick double position:" + childPosition + ",groupPosition:" + position);
                        // A child click on a default row selects this row exclusively, like the
                        // row click does; on a selected or disabled row it changes nothing.
                        if (status == 1) {//default
                            int len = mStatusList.size();
                            for (int i = 0; i < len; i++) {
                                if (i == position) {
                                    mStatusList.set(position, 2);
                                }else{
                                    mStatusList.set(i, 1);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }else {
                holder.splitLine.setVisibility(View.GONE);
                holder.mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.qing_edit_action_ac_subitem, parent , false);
        return new ViewHolder(view);
    }
}
