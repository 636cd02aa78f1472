/*
 * Lists switch-type actions as rows reading 【value name】name, each with a colored dot that marks
 * its control type. Each row's look is driven by a parallel status list: 1 is default, 2 is
 * selected and anything else is disabled. setData supplies both lists. A tap on a row flips only
 * that row between 1 and 2 in the shared status list and redraws that one row, so several rows can
 * be selected at once. Rows whose control is bk_light get two-tone text from setBlackLightColor.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class QingActionSwitchPropAdapter extends RecyclerView.Adapter<QingActionSwitchPropAdapter.ViewHolder> {

    private static final String TAG = "QingActionSwitchPropAdapter";
    private Context mContext;
    private int mTotalDelayTime = 0;
    private List<ActionListBean> mItemList;
    /**
     * Status per row, read by row position, so it needs at least as many entries as mItemList.
     */
    private  List<Integer> mStatusList;

    public QingActionSwitchPropAdapter(Context context) {
        ByLog.d(TAG, "QingActionSwitchPropAdapter ");
        this.mContext = context;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_action_name)
        TextView tvName;
        @BindView(R.id.iv_type_dot)
        ImageView ivTypeDot;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Colors the bracketed value name with colorString and the rest with the bk_light_color
     * resource. The split point is the value name length plus 2 for the two bracket characters.
     * For a value name of length 2, characters 0 to 3 take colorString and the name after them
     * takes the resource color.
     */
    private void setBlackLightColor(ActionListBean bean, String colorString, QingActionSwitchPropAdapter.ViewHolder holder) {
        String allName = "【" + bean.getBy_value_name() + "】" + bean.getName();
        SpannableString valueSpannable = new SpannableString(allName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorString));
        valueSpannable.setSpan(colorSpan, 0, bean.getBy_value_name().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.bk_light_color));
        valueSpannable.setSpan(colorSpan2, bean.getBy_value_name().length() + 2, allName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvName.setText(valueSpannable);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * The status list is kept by reference, so clicks change the caller's list as well.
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
        String showValue = "【" + actionListBean.getBy_value_name() + "】" + actionListBean.getName();

        // getBy_control must not be null here, since equals is called on the returned value
        // itself.
        String byControl = actionListBean.getBy_control();
        if (byControl.equals("relay")) {
            holder.ivTypeDot.setVisibility(View.VISIBLE);
            holder.ivTypeDot.setImageResource(R.drawable.grreen_dot);
        } else if (byControl.equals("key")){
            holder.ivTypeDot.setVisibility(View.VISIBLE);
            holder.ivTypeDot.setImageResource(R.drawable.yellow_dot);
        } else {
            holder.ivTypeDot.setVisibility(View.GONE);
        }
        // Final so the click handler below uses the status from this bind.
        final int status = mStatusList.get(position);
        ByLog.d(TAG, "onBindViewHolder status:" + status);
        if (status == 1) {//default

            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_default);
            if (byControl.equals("bk_light")) {
                setBlackLightColor(actionListBean, "#1F2020", holder);
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
                holder.tvName.setText(showValue);
            }
            // Each branch sets text, color and typeface again because a recycled holder may carry
            // the look of another row.
            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
            holder.tvName.setTypeface(tf);
        }else if (status == 2) {//selected
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_selected);
            if (byControl.equals("bk_light")) {
                setBlackLightColor(actionListBean, "#1897F2", holder);
            } else {
                holder.tvName.setTextColor(Color.parseColor("#1897F2"));
                holder.tvName.setText(showValue);
            }
            Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
            holder.tvName.setTypeface(tf);
        }else{ //disable
            holder.itemView.setBackgroundResource(R.drawable.qing_edit_action_disable);
            if (byControl.equals("bk_light")) {
                setBlackLightColor(actionListBean, "#661F2020", holder);
            } else {
                holder.tvName.setTextColor(Color.parseColor("#661F2020"));
                holder.tvName.setText(showValue);
            }
            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
            holder.tvName.setTypeface(tf);
        }

        // Unlike the AC adapter, other rows are left alone, so selection here is a per-row toggle;
        // disabled rows do not react.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 1) {
                    mStatusList.set(position, 2);
                    ByLog.d(TAG, "mTotalDelayTime:" + mTotalDelayTime);
                    notifyItemChanged(position);
                }else if (status == 2) {
                    mStatusList.set(position, 1);
                    notifyItemChanged(position);
                }
            }
        });
    }



    /**
     * Every row uses the same layout, so viewType is not consulted.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.qing_edit_action_switch_subitem, parent , false);
        return new ViewHolder(view);
    }
}
