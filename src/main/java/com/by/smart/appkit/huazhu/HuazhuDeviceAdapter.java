/*
 * Supplies a RecyclerView with one row per device, inflating the item_huazhu_device layout and
 * putting each device's name into the row's tv_name text. The list is held by reference, so the
 * owner changes it in place and then calls a notify method to refresh the rows.
 */
package com.by.smart.appkit.huazhu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class HuazhuDeviceAdapter extends RecyclerView.Adapter<HuazhuDeviceAdapter.DeviceViewHolder> {
    protected Context mContext;

    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDatas;

    private Boolean mIsShowName;

    /**
     * @param context Context
     * @param deviceList 设备列表
     * @param showName 是否显示设备名称
     */
    public HuazhuDeviceAdapter(Context context, List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> deviceList, Boolean showName) {
        // Keeps the caller's list object rather than a copy, so later additions or clears by the
        // caller show up after the next notifyDataSetChanged.
        mContext = context;
        mDatas = deviceList;
        mIsShowName = showName;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so zero rows are shown instead of a NullPointerException.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        ByLog.d("ScanAdapter", "setOnItemClickListener");
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int position) {
        // Binding is skipped for a null list or a position outside 0..size-1, and the recycled row
        // keeps its previous text.
        if (mDatas != null && mDatas.size() > position && position >= 0) {
            deviceViewHolder.txDeviceName.setText(mDatas.get(position).getName());
        }
    }

    @Override
    @NonNull
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's params are resolved against it.
        View infoView = LayoutInflater.from(mContext).inflate(R.layout.item_huazhu_device, parent, false);
        return new DeviceViewHolder(infoView);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView txDeviceName;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            txDeviceName = itemView.findViewById(R.id.tv_name);
        }
    }
}
