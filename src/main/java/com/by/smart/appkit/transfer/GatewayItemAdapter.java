/*
 * Shows one row per gateway device in a RecyclerView, filling the name and four address fields
 * from each DeviceListBean and styling the row by its dev_status. setData swaps in both the device
 * list and a list of checked flags that runs parallel to it, then redraws every row; updateOneItem
 * redraws a single row. Only rows whose status is online react to a tap on the checkbox image,
 * which passes the position to the item-click listener. The edit listener fires from the online
 * label, which only online rows show. Both lists are held by reference, so callers must keep them
 * aligned by index.
 */
package com.by.smart.appkit.transfer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetPrivateIpConfigInfoResponse;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class GatewayItemAdapter extends RecyclerView.Adapter<GatewayItemAdapter.VideoHolder> {
    private static final String TAG = "GatewayItemAdapter";
    /**
     * Rows to show; null counts as zero items.
     */
    private List<GetPrivateIpConfigInfoResponse.DataBean.DeviceListBean> mItemList;
    /**
     * Checked flags indexed like mItemList; a value of 1 draws the enabled checkbox. It is read
     * only for online rows, so it needs an entry at every position whose device status is 1.
     */
    private List<Integer> mCheckedList;
    private ByOnItemClickListener mOnItemClickListener;
    private ByOnItemClickListener mOnEditGwListener;

    protected Context mContext;
    public GatewayItemAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.transfer_gateway_item, parent, false);
        VideoHolder videoHolder = new VideoHolder(view);
        return videoHolder;
    }

    /**
     * Both lists are stored by reference and every row is rebound; later changes to either list
     * appear only after another setData, updateOneItem or notify call.
     */
    public void setData(List<GetPrivateIpConfigInfoResponse.DataBean.DeviceListBean> list, List<Integer> checkedList) {
        mItemList = list;
        mCheckedList = checkedList;
        notifyDataSetChanged();
    }

    public void setEditGwClickListener(ByOnItemClickListener itemClickListener) {
        mOnEditGwListener = itemClickListener;
    }
    public void setOnItemClickListener(ByOnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    /**
     * Rebinds one row so that a changed flag at that index in mCheckedList is redrawn.
     */
    public void updateOneItem(int position) {
        notifyItemChanged(position);
    }



    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // Guards against a stale position or a cleared list; the holder then keeps whatever a
        // previous bind left in it.
        if (mItemList == null || mItemList.size() <= position || position < 0) {
            return;
        }
        GetPrivateIpConfigInfoResponse.DataBean.DeviceListBean bean = mItemList.get(position);
        if (bean == null) {
            return;
        }
        holder.tvDeviceName.setText(bean.getDev_name());
        holder.tvGatewayIp.setText(bean.getIp());
        holder.tvShopMainIp.setText(bean.getBroker_ip());
        holder.tvSubnetIp.setText(bean.getNetmask());
        holder.tvDefaultGatewayIp.setText(bean.getGateway());

        /** device status
         * 1. online
         * 2. offline
         * 3. change2pri
         */
        int deviceStatus = bean.getDev_status();
        // Status 1 gets the full-contrast style; every other value, including unknown codes, gets
        // the dimmed style. An unknown code is appended to the label text, so status 7 shows the
        // label followed by 7.
        if (deviceStatus == 1) {
            updateOnlineUI(holder, position);
        } else if (deviceStatus == 2) {
            holder.tvDeviceStatus.setText("离线");
            updateDisableUI(holder);
        } else if (deviceStatus == 3) {
            holder.tvDeviceStatus.setText("已转私有化");
            updateDisableUI(holder);
        } else {
            holder.tvDeviceStatus.setText("异常"+deviceStatus);
            updateDisableUI(holder);
        }

        // deviceStatus and position are captured at bind time, so the checkbox forwards clicks
        // only for rows that were online when bound, and it reports the bind-time position.
        holder.ivDeviceStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceStatus == 1 && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });

        // Set on every row, but updateDisableUI hides tvOnline on rows that are not online, so in
        // practice only online rows can fire it.
        holder.tvOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d("GatewayItemAdapter", "");
                if (mOnEditGwListener != null) {
                    mOnEditGwListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * Sets every property that updateDisableUI also touches, so a recycled holder last used for a
     * disabled row is fully restored: alpha back to 1, online label shown, titles dark.
     */
    private void updateOnlineUI(VideoHolder holder, int position) {
        holder.tvDeviceStatus.setText("在线");
        holder.tvDeviceStatus.setAlpha(1);
        if (mCheckedList.get(position) == 1) {
            holder.ivDeviceStatus.setImageResource(R.drawable.checkbox_enable);
        } else {
            holder.ivDeviceStatus.setImageResource(R.drawable.checkbox_disable);
        }

        holder.tvOnline.setVisibility(View.VISIBLE);
        holder.tvDisable.setVisibility(View.GONE);

        holder.tvGwTitle.setTextColor(Color.parseColor("#1F2020"));
        holder.tvShopTitle.setTextColor(Color.parseColor("#1F2020"));
        holder.tvMaskTitle.setTextColor(Color.parseColor("#1F2020"));
        holder.tvDefaultGwTitle.setTextColor(Color.parseColor("#1F2020"));
    }

    /**
     * Leaves the status text to the caller, which sets it first. The checkbox always shows the
     * unchecked image here, whatever mCheckedList holds.
     */
    private void updateDisableUI(VideoHolder holder) {
        holder.tvDeviceStatus.setAlpha(0.2f);
        holder.ivDeviceStatus.setImageResource(R.drawable.checkbox_disable);

        holder.tvOnline.setVisibility(View.GONE);
        holder.tvDisable.setVisibility(View.VISIBLE);

        holder.tvGwTitle.setTextColor(Color.parseColor("#6E6E6E"));
        holder.tvShopTitle.setTextColor(Color.parseColor("#6E6E6E"));
        holder.tvMaskTitle.setTextColor(Color.parseColor("#6E6E6E"));
        holder.tvDefaultGwTitle.setTextColor(Color.parseColor("#6E6E6E"));
    }


    /**
     * Looks up the row's views once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView ivDeviceStatus;
        public TextView tvDeviceName;
        public TextView tvGatewayIp;
        public TextView tvShopMainIp;
        public TextView tvSubnetIp;
        public TextView tvDefaultGatewayIp;
        public TextView tvDeviceStatus;
        public TextView tvDisable;
        public TextView tvOnline;
        public TextView tvGwTitle;
        public TextView tvShopTitle;
        public TextView tvMaskTitle;
        public TextView tvDefaultGwTitle;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            ivDeviceStatus = (ImageView) itemView.findViewById(R.id.iv_device_status);
            tvDeviceName = itemView.findViewById(R.id.tv_gateway_name);
            tvGatewayIp = itemView.findViewById(R.id.tv_gateway_ip);
            tvShopMainIp = itemView.findViewById(R.id.tv_shop_main_ip);
            tvSubnetIp = itemView.findViewById(R.id.tv_subnet_mask_ip);
            tvDefaultGatewayIp = itemView.findViewById(R.id.tv_default_gw_ip);
            tvDeviceStatus = itemView.findViewById(R.id.tv_device_status);
            tvDisable = itemView.findViewById(R.id.tv_disable);
            tvOnline = itemView.findViewById(R.id.tv_online);
            tvGwTitle = itemView.findViewById(R.id.tv_title_gw);
            tvShopTitle = itemView.findViewById(R.id.tv_title_shop_main);
            tvMaskTitle = itemView.findViewById(R.id.tv_title_subnet_mask);
            tvDefaultGwTitle = itemView.findViewById(R.id.tv_title_default_gw);
        }
    }
}
