/*
 * Shows speaker training skill entries in a RecyclerView, one row per entry with its name and a
 * status icon. setData replaces the list and redraws every row. onCreateViewHolder inflates the
 * row layout and lets the holder bind its views, and onBindViewHolder fills them and wires a row
 * click to the optional listener. The list and listener are read again inside the click callback,
 * so a click reports only positions still inside the current list.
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
import com.by.smart.appkit.bean.SpeakerTrainingBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class SpeakerTrainingAdapter extends RecyclerView.Adapter<SpeakerTrainingAdapter.TrainingViewHolder> {

    private static final String TAG = "SpeakerTrainingAdapter";
    private Context mContext;
    private List<SpeakerTrainingBean.DataBean.HouseAiskillListBean> mHouse_aiskill_list;

    private ByOnItemClickListener mOnItemClickListener;

    public SpeakerTrainingAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return mHouse_aiskill_list == null ? 0 : mHouse_aiskill_list.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    public void setData(List<SpeakerTrainingBean.DataBean.HouseAiskillListBean> list) {
        mHouse_aiskill_list = list;
        if (null != mHouse_aiskill_list) {
            ByLog.d(TAG, "setData mHouse_aiskill_list.size:" + mHouse_aiskill_list.size());
        }
        // Redraws all rows even when the list is unchanged; passing null empties the view.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(TrainingViewHolder holder, int position) {
        if (null == mHouse_aiskill_list || 0 == mHouse_aiskill_list.size()) {
            return;
        }

        SpeakerTrainingBean.DataBean.HouseAiskillListBean bean = mHouse_aiskill_list.get(position);
        holder.tvName.setText(bean.getAiskill_name());

        String train_status = bean.getTrain_status();
        // Status "0" picks the not-run icon. "1" picks the update icon when isChanged is true and
        // the success icon otherwise. Any other string picks the error icon; for example, "1" with
        // isChanged false shows the success icon.
        if (train_status.equals("0")) {
            //未训练
            holder.ivStatus.setImageResource(R.drawable.not_excute);
        } else if (train_status.equals("1")) {
            //已训练
            if (bean.isChanged()) {
                // 数据有更改
                holder.ivStatus.setImageResource(R.drawable.update_execute);
            } else {
                // 数据无更改
                holder.ivStatus.setImageResource(R.drawable.success_excute);
            }
        } else {
            //训练失败（只有图片，文案提示不在这显示）
            holder.ivStatus.setImageResource(R.drawable.error_excute);
        }

        // 将解析到的 训练状态保存 在UI控件的setTag中
        holder.ivStatus.setTag(train_status);

        /** 绑定内容点击 */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, not taken from the bound position. The
                    // range check drops clicks where it is -1 (no position) or past the end of a
                    // list shortened by a later setData.
                    int pos = holder.getBindingAdapterPosition();
                    ByLog.d("LocalSceneCardViewDataAdapter", "bindingPos:" + pos);
                    if (pos >= 0 && pos < mHouse_aiskill_list.size()) {
                        mOnItemClickListener.onItemClick(v, pos);
                    }
                }
            }
        });

    }

    @Override
    public TrainingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.linkage_item_style3, parent, false);
        TrainingViewHolder viewHolder = new TrainingViewHolder(view);
        return viewHolder;
    }

    class TrainingViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_Type)
        ImageView ivType;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.iv_status)
        ImageView ivStatus;

        public TrainingViewHolder(View itemView) {
            super(itemView);
            // Fills the three annotated fields from itemView by id; they stay null until this
            // runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
