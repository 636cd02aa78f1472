/*
 * Shows scanned BLE devices as a list: signal strength and either the Bluetooth name or the
 * address, chosen by mIsShowName. The adapter keeps the caller's list by reference, so the caller
 * changes it and must call the matching notify method. Row taps go to an optional
 * ByOnItemClickListener with the row's current adapter position. onCreateViewHolder inflates rows
 * that VideoHolder wires up, and onBindViewHolder fills them.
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

import java.util.List;

public class ScanAdapter extends RecyclerView.Adapter<ScanAdapter.VideoHolder> {
    private List<BleRssiDevice> mDatas;
    protected Context mContext;
    private Boolean mIsShowName;
    private ByOnItemClickListener mOnItemClickListener;

    /**
     * mIsShowName is unboxed on every bind, so it must not be null.
     */
    public ScanAdapter(Context context, List<BleRssiDevice> mDatas, Boolean mIsShowName) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mIsShowName = mIsShowName;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
        ByLog.d("ScanAdapter", "setOnItemClickListener");
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, final int position) {
        // Out-of-range positions leave the row's old text and click listener untouched.
        if (mDatas != null && mDatas.size() > position && position >= 0) {
            BleRssiDevice info = mDatas.get(position);
            // RSSI is shown with a dBm suffix, for example -67 becomes "-67dBm".
            holder.txRssi.setText(String.format("%ddBm", info.getRssi()));
            if (mIsShowName)
                holder.txDeviceName.setText(info.getBleName());
            else
                holder.txDeviceName.setText(info.getBleAddress());

            // A new listener is set on every bind, replacing the one from the row's previous
            // binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ByLog.e("ScanAdapter", "Connect onClick!!!!");
                    if (mOnItemClickListener != null) {
                        // Read at click time, so inserts and removals since binding are followed.
                        // -1 (row no longer laid out) reports nothing, as the row's device is gone.
                        int pos = holder.getAdapterPosition();
                        ByLog.d("ScanAdapter", "onClick  adapterPosition:" + pos + ", position:" + position);
                        if (pos >= 0)
                            mOnItemClickListener.onItemClick(holder.itemView, pos);
                        else
                            ByLog.d("ScanAdapter", "onClick ignored, row no longer in adapter");
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ble_scan, parent, false);
        return new VideoHolder(view);
    }

    /**
     * Looks up the row's views once at creation; bleImage is found but not changed in
     * onBindViewHolder.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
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
