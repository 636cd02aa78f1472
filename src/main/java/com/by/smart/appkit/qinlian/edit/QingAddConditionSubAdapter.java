/*
 * Lists one device's key_scene_launch entries as labelled rows and reports taps by position to a
 * single listener. Each label is the entry's switch_name when that is non-empty. Otherwise, when
 * switch_num is 0 and the launch list has items, the first launch's by_value_name is used. Every
 * other case shows "unknown". setData replaces the list and redraws everything, while
 * updateOneItem rebinds a single row.
 */
package com.by.smart.appkit.qinlian.edit;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingConditionDeviceList;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

/**
 * @ClassName: QingAddConditionSubAdapter
 * @Description: 触发条件二级适配器
 **/
public class QingAddConditionSubAdapter extends RecyclerView.Adapter<QingAddConditionSubAdapter.ViewHolder> {

    private static final String TAG = "QingAddConditionSubAdapter";

    /**
     * Holds the caller's list without copying; null means no rows.
     */
    private List<GetQingConditionDeviceList.DataBean.KeySceneLaunchBean> mItemList;

    private ByOnItemClickListener mListener;

    public QingAddConditionSubAdapter() {
        ByLog.d(TAG, "QingAddConditionSubAdapter");
    }


    @Override
    public int getItemCount() {
        return (mItemList == null) ? 0 : mItemList.size();
    }

    public void setData(List<GetQingConditionDeviceList.DataBean.KeySceneLaunchBean> datas) {
        mItemList = datas;
        notifyDataSetChanged();
    }

    public void setListener(ByOnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * @method updateOneItem
     * @description 更新单个view item
     */
    public void updateOneItem(int innerPos) {
        ByLog.d(TAG, "updateOneItem");
        // Rebinds only innerPos, which must be a valid index in mItemList for the change to show.
        notifyItemChanged(innerPos);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (null == mItemList) {
            return;
        }
        ByLog.d(TAG, "onBindViewHolder position:" + position);
        GetQingConditionDeviceList.DataBean.KeySceneLaunchBean innerBean =
                mItemList.get(position);
        if (innerBean == null) {
            return;
        }
        // An empty name counts as missing: for example, switch_name "" falls through to the
        // fallback below.
        if (innerBean.getSwitch_name() != null && !TextUtils.isEmpty(innerBean.getSwitch_name())) {
            holder.tvSubName.setText(innerBean.getSwitch_name());
        } else {
            boolean bUnknown = true;
            // The fallback applies only when switch_num is 0; a nonzero switch_num without a name
            // always shows "unknown".
            if (innerBean.getSwitch_num() == 0) {
                // Assumes getLaunch_list() is non-null when switch_num is 0.
                if (!innerBean.getLaunch_list().isEmpty()) {
                    bUnknown = false;
                    holder.tvSubName.setText(innerBean.getLaunch_list().get(0).getBy_value_name());
                }
            }
            if (bUnknown) {
                holder.tvSubName.setText("unknown");
            }
        }
        // The listener reports the position this row had when it was last bound; setData or
        // updateOneItem rebinding refreshes it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * @method onCreateViewHolder
     * @description 创建view item
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so RecyclerView can attach the row itself.
        View inflate = inflater.inflate(R.layout.qing_add_condition_sub_item, parent, false);
        return new ViewHolder(inflate);
    }

    /**
     * @ClassName: ViewHolder
     * @Description: 用于缓存item中的view
     **/
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_qing_condition_sub_name)
        TextView tvSubName;

        public ViewHolder(View view) {
            super(view);
            // Fills tvSubName through QingAddConditionSubAdapter$ViewHolder_ViewBinding, so the id
            // must exist in qing_add_condition_sub_item.
            ButterKnife.bind(this, view);
        }
    }

}
