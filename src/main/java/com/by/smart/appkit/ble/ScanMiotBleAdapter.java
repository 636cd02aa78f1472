/*
 * Lists nearby BLE devices found by the Xiaomi connector library. Each row shows the device's RSSI
 * beside the one device name given to the constructor. updateDevices() replaces the adapter's own
 * copy of the list and redraws everything. Row taps report the adapter position read when the row
 * was bound. The adapter has no data until updateDevices() is first called, and until then it
 * shows zero rows.
 */
package com.by.smart.appkit.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;
import com.xiaomi.tools.bleconnector.BleDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ScanMiotBleAdapter extends RecyclerView.Adapter<ScanMiotBleAdapter.VideoHolder> {
    private List<BleDeviceInfo> mDatas;
    protected Context mContext;
    private ByOnItemClickListener mOnItemClickListener;
    /**
     * Shown as the label of every row, whatever the scanned device is.
     */
    private String mDeviceName;

    public ScanMiotBleAdapter(Context context, String deviceName) {
        this.mContext = context;
        this.mDeviceName = deviceName;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Copies entries into an adapter-owned list, so later changes to the argument are not seen;
     * null empties the list.
     */
    public void updateDevices(List<BleDeviceInfo> datas) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas.clear();
        }
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // Full redraw rather than per-item change events.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, final int position) {
        ByLog.e("ScanMiotBleAdapter", "onBindViewHolder");
        // Position is read from the holder here instead of using the parameter, and this same
        // value is used for both the lookup and the click callback.
        final int adapterPosition = holder.getAdapterPosition();
        if (mDatas != null && mDatas.size() > 0) {
            ByLog.e("ScanMiotBleAdapter", "onBindViewHolder  mDatas.size():" + mDatas.size());
            BleDeviceInfo info = mDatas.get(adapterPosition);
            if (null != info) {
                // Same dBm format as ScanAdapter: an RSSI of -55 displays as "-55dBm".
                holder.txRssi.setText(String.format("%ddBm", info.getRssi()));
                holder.txDeviceName.setText(mDeviceName);
            }
        }

        // Set even when the list is empty or the entry is null, so a tap still reports the
        // position bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.e("ScanMiotBleAdapter", "Connect onClick!!!!");
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, adapterPosition);
                }
            }
        });
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ble_scan, parent, false);
        return new VideoHolder(view);
    }

    /**
     * Finds the row's views once at creation; the same item_ble_scan layout as ScanAdapter.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        public TextView txDeviceName;
        public TextView txRssi;
        public ImageView bleImage;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);

            txDeviceName = itemView.findViewById(R.id.tv_name);
            txRssi = itemView.findViewById(R.id.tv_rssi);
            bleImage = itemView.findViewById(R.id.iv_ble_icon);
        }
    }
}
