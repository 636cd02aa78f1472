/*
 * Lists the infrared devices in a room, each row showing the device name and a line built from its
 * type, brand and model. setData stores the given list and rebinds every row. Clicks are reported
 * through a ByOnItemClickListener with the row view and position.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.RoomIrInfoBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

/**
 * 房间内红外设备信息列表的适配器
 */
public class IrRoomInfoAdapter extends RecyclerView.Adapter<IrRoomInfoAdapter.VideoHolder> {

    private static final String TAG = "IrDownloadAdapter";

    protected Context mContext;

    private List<RoomIrInfoBean.DataBean.DeviceListBean> mIrCodeList;

    private ByOnItemClickListener mOnItemClickListener;

    public IrRoomInfoAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mIrCodeList == null ? 0 : mIrCodeList.size();
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes later show up on the
     * next bind.
     */
    public void setData(List<RoomIrInfoBean.DataBean.DeviceListBean> irCodeList){
        mIrCodeList = irCodeList;
        notifyDataSetChanged();

    }

    /**
     * 传入监听事件
     */
    public void setOnItemClickListener(ByOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ir_room_info_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, final int position) {
        // Skips binding when data is unset or the position is out of range.
        if (mIrCodeList == null || mIrCodeList.size() <= position || position < 0) {
            return;
        }

        RoomIrInfoBean.DataBean.DeviceListBean deviceListBean = mIrCodeList.get(position);
        holder.tvDeviceName.setText(deviceListBean.getDevice_name());

        // Type, brand and model are read from three nested objects, all of which must be present.
        // For example, type "Air", brand "B" and model "K1" give "Air | B | K1".
        String type = deviceListBean.getIr_type().getType_name();
        String brand = deviceListBean.getIr_brand().getBrand_name();
        String model = deviceListBean.getIr_model().getIr_model_kfid();
        String des = type + " | " + brand + " | " + model;
        holder.tvIrInfo.setText(des);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.e(TAG, "Connect onClick!!!!");
                if (mOnItemClickListener != null) {
                    // Reports the position captured when the row was bound.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

    }

    class VideoHolder extends RecyclerView.ViewHolder {

        public TextView tvDeviceName;
        public TextView tvIrInfo;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            tvIrInfo = itemView.findViewById(R.id.tv_ir_info);

        }
    }

}
