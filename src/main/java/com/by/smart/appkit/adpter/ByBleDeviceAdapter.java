/*
 * Shows mesh devices as a list of rows, each with a name and an icon, and reports taps by list
 * position. setData fills the adapter's own list and triggers a full rebind. RecyclerView then
 * uses getItemCount, inflates rows in onCreateViewHolder and fills them in onBindViewHolder. Taps
 * go to the listener from setOnClickItemListener, which is read at click time, so it can be set
 * before or after data arrives.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MeshListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Mesh设备列表的适配器
 */
public class ByBleDeviceAdapter extends RecyclerView.Adapter<ByBleDeviceAdapter.VideoHolder> {


    private static final String TAG = "ByBleDeviceAdapter";

    /**
     * Owned by the adapter: null until the first setData, and afterwards reused and cleared rather
     * than replaced.
     */
    private List<MeshListBean.DataBean.DeviceListBean> mDataList;

    private Context context;

    public ByBleDeviceAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Zero before any setData call, so an empty list is shown until data is set.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 全局刷新，重新设置数据
     *
     * @param dataLst：数据集合对象
     */
    public void setData(List<MeshListBean.DataBean.DeviceListBean> dataLst) {
        // The existing list is cleared instead of being reassigned, so later edits to the caller's
        // list never reach the adapter.
        if (mDataList != null) {
            mDataList.clear();
        } else {
            mDataList = new ArrayList<>();
        }
        // The given list is copied into the adapter's own list; null is allowed and shows an empty list.
        if (dataLst != null) {
            this.mDataList.addAll(dataLst);
        }
        notifyDataSetChanged();
    }

    private OnClickItemListener mOnClickItemListener;

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        MeshListBean.DataBean.DeviceListBean deviceListBean = mDataList.get(position);
        holder.deviceName.setText(deviceListBean.getDevice_name());
        String imgUrl = deviceListBean.getIcon_path();
        // A null or empty icon path shows the built-in empty icon directly. Otherwise Glide loads
        // the URL and shows that same icon while loading and on failure.
        if (TextUtils.isEmpty(imgUrl)) {
            holder.deviceImage.setImageResource(R.drawable.icn_null);
        } else {
            // Image loading is tied to the context held in BYApplication, not to the adapter's own
            // context.
            Glide.with(BYApplication.mContext)
                    .load(imgUrl)
                    .placeholder(R.drawable.icn_null)
                    .error(R.drawable.icn_null)
                    .into(holder.deviceImage);
        }
        holder.itemView.setTag(position);
        // The listener gets the position captured at bind time. Each rebind of a recycled row
        // replaces the previous click listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickItemListener != null) {
                    mOnClickItemListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mesh_device, parent, false);
        return new VideoHolder(view);
    }

    public interface OnClickItemListener {
        void onItemClick(int position);
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        public TextView deviceName;
        public ImageView deviceImage;

        VideoHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            deviceImage = itemView.findViewById(R.id.iv_mesh_device);

        }
    }

}
