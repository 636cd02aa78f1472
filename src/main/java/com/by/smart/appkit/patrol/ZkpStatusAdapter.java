/*
 * Lists one status line for each entry of an integer list, with an optional area name beside it.
 * setData supplies three parallel lists read at the same position: status codes, room names and
 * gateway ids. The check type given to the constructor picks the wording. With type 0, status 2
 * becomes a tappable link that passes the gateway id at that position to the registered listener;
 * with any other type it is plain red text. Room names are shown only when there is more than one
 * entry.
 */
package com.by.smart.appkit.patrol;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class  ZkpStatusAdapter extends RecyclerView.Adapter<ZkpStatusAdapter.ViewHolder> {

    /**
     * Status code per row. 1 shows "正常", 2 depends on mCheckType, and any other value shows a
     * dash.
     */
    private List<Integer> mItemList;

    /**
     * Read at the same index as mItemList whenever there is more than one row, so it needs at
     * least as many entries.
     */
    private List<String> mRoomNameList;

    /**
     * Read at the same index as mItemList, only when the link in a type 0, status 2 row is tapped.
     */
    private List<Integer> mGwDidList;

    /**
     * Fixed at construction. 0 selects the clickable branch and any other value the plain-text
     * branch.
     */
    private int mCheckType;

    private static final String TAG = "DevicePatrolDataAdapter";

    private ByOnItemClickListener mOnItemClickListener;

    public ZkpStatusAdapter(int checkType) {
        mCheckType = checkType;
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    /**
     * The three lists are kept as passed and must line up index by index; every row is redrawn.
     */
    public void setData(List<Integer> data, List<String> roomNameList, List<Integer> gwDidList) {
        mItemList = data;
        mRoomNameList = roomNameList;
        mGwDidList = gwDidList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (mItemList == null) {
            return;
        }
        // Guards against positions past the end of the current list.
        int count = mItemList.size();
        if (position >= count) {
            return;
        }
        int pollingStatus = mItemList.get(position);
        if (mCheckType == 0) {
            if (pollingStatus == 1) {
                holder.tvZkpStatus.setText("正常");
                holder.tvZkpStatus.setTextColor(Color.BLACK);
            } else if (pollingStatus == 2) {//未巡检成功
                String zkp = "缺失【去下发】";
                SpannableString spannableString = new SpannableString(zkp);
                // Characters 0 to 2 ("缺失") are drawn in red, and the rest, "【去下发】", becomes the
                // link.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F24018")),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ByLog.d(TAG,"onClick 缺失");
                        if (mOnItemClickListener != null) {
                            // The listener receives the status view and the gateway id for this
                            // row's position.
                            mOnItemClickListener.onItemClick(holder.tvZkpStatus, mGwDidList.get(position));
                        }
                    }
                };

                // The span runs from index 2 to the end of the string, so all of the bracketed
                // text is both tappable and underlined.
                spannableString.setSpan(clickableSpan,2,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                UnderlineSpan span = new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Setting the color after super replaces the default link color with the
                        // one given here.
                        ds.setColor(Color.parseColor("#1897F2"));
                    }
                };

                spannableString.setSpan(span, 2,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.tvZkpStatus.setText(spannableString);
                // Without LinkMovementMethod, the TextView would not pass taps on to the
                // ClickableSpan.
                holder.tvZkpStatus.setMovementMethod(LinkMovementMethod.getInstance());
            } else {//未获取
                holder.tvZkpStatus.setText("——");
                holder.tvZkpStatus.setTextColor(Color.RED);
            }
        } else {
            if (pollingStatus == 1) {
                holder.tvZkpStatus.setText("正常");
                holder.tvZkpStatus.setTextColor(Color.BLACK);
            } else if (pollingStatus == 2) {//障碍设备
                holder.tvZkpStatus.setText("故障(建议更换设备)");
                holder.tvZkpStatus.setTextColor(Color.RED);
            } else {//未获取
                holder.tvZkpStatus.setText("——");
                holder.tvZkpStatus.setTextColor(Color.RED);
            }
        }

        // With three entries, each row shows "(" + name + ")" taken from mRoomNameList; with one
        // entry no label is shown and that list is not read.
        if (count == 1) {//隐藏区域名称
            holder.tvRoomName.setText("");
        } else {
            holder.tvRoomName.setText("(" + mRoomNameList.get(position) + ")");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_xun_jian_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_zkp_xj_status)
        TextView tvZkpStatus;

        @BindView(R.id.tv_area_name)
        TextView tvRoomName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
