/*
 * Lists scanned Wi-Fi names in a RecyclerView, each row showing the name, a selected mark and a
 * password icon. The icons are driven by a parallel list of integer states. setData stores both
 * lists and redraws all rows, updateCurrentItem changes one state and redraws only that row, and
 * onBindViewHolder reads the name and the state at the same index. The name list alone sets the
 * row count, so the value list needs at least as many entries, and updateCurrentItem needs setData
 * to have run first.
 */
package com.by.smart.appkit.DropDown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiViewHolder> {
    private static final String TAG = "WifiListAdapter";
    private Context mContext;
    private List<String> mNameList;
    private List<Integer> mValueList;

    private ByOnItemClickListener mOnItemClickListener;

    public WifiListAdapter(Context context) {
        // 获取context
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Only the name list is counted; the value list must line up with it index by index.
        return mNameList == null ? 0 : mNameList.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    public void setData(ArrayList<String> nameList, ArrayList<Integer> valueList) {
        mNameList = nameList;
        // Both lists are kept by reference, so the caller's own later changes to them appear on
        // the next bind.
        mValueList = valueList;

        // 刷新所有item
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void updateCurrentItem(int pos, Integer value) {
        // 刷新单个View，使用单个更新
        mValueList.set(pos, value);
        // Only the row at pos is rebound so its icons follow the new state; pos must be a valid
        // index of the value list or set throws.
        notifyItemChanged(pos);
    }

    /**
     * 数据与View绑定
     */
    @Override
    public void onBindViewHolder(WifiViewHolder holder, final int position) {
        if (null == mNameList || 0 == mNameList.size()) {
            return;
        }

        // 设置wifi名称TextView文案
        holder.tvName.setText(mNameList.get(position));

        // 先获取勾选状态的值
        Integer value = mValueList.get(position);

        // 未勾选，显示密码图标
        if (value == 0) {
            // Across these branches the state acts like two bits: 1 and 3 show the selected mark,
            // 2 and 3 hide the password icon. For example, 3 shows the mark without the lock. Any
            // value outside 0 to 3 looks the same as 0.
            holder.ivSelectedState.setVisibility(View.INVISIBLE);
            holder.ivPwdStatus.setVisibility(View.VISIBLE);
        } else if (value == 1) {
            // 勾选，显示密码图标
            holder.ivSelectedState.setVisibility(View.VISIBLE);
            holder.ivPwdStatus.setVisibility(View.VISIBLE);
        } else if (value == 2) {
            // 未勾选，隐藏密码图标
            holder.ivSelectedState.setVisibility(View.INVISIBLE);
            holder.ivPwdStatus.setVisibility(View.INVISIBLE);
        } else if (value == 3) {
            // 勾选，隐藏密码图标
            holder.ivSelectedState.setVisibility(View.VISIBLE);
            holder.ivPwdStatus.setVisibility(View.INVISIBLE);
        } else {
            // 其他
            holder.ivSelectedState.setVisibility(View.INVISIBLE);
            holder.ivPwdStatus.setVisibility(View.VISIBLE);
        }

        // 绑定内容点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reports the position fixed when this row was bound; each rebind from setData
                    // or updateCurrentItem replaces this listener with one holding the current
                    // index.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    /**
     * 加载View
     */
    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //将自定义的布局文件转换成View对象
        View view = LayoutInflater.from(mContext).inflate(R.layout.wifi_list_item, parent, false);
        WifiViewHolder viewHolder = new WifiViewHolder(view);
        return viewHolder;
    }

    /**
     * 内部类，绑定控件
     */
    class WifiViewHolder extends RecyclerView.ViewHolder {
        // 搜索到的wifi名称
        @BindView(R.id.tv_ssid_name)
        TextView tvName;

        // 是否选中配网的wifi
        @BindView(R.id.iv_selected_state)
        ImageView ivSelectedState;

        // 密码状态图标
        @BindView(R.id.iv_pwd_state)
        ImageView ivPwdStatus;

        public WifiViewHolder(View itemView) {
            // Fills the three annotated fields from itemView by id; they stay null until this
            // runs.
            super(itemView);
            // 绑定ButterKnife
            ButterKnife.bind(this, itemView);
        }
    }
}
