/*
 * Shows one row per device with its icon, name and setup status. setData keeps the caller's device
 * list and a parallel status list by reference, so index i of one list describes index i of the
 * other. updateOneItem therefore writes straight into the caller's status list. Status 0 is shown
 * as waiting, 1 as success, 3 as in progress and anything else as failure. getNextIndex looks only
 * for status 2, while getResultStatus and isAllSuccess look for 1.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

/**
 * 设备配网状态列表Adapter
 */
public class AutoCreateDeviceAdapter extends RecyclerView.Adapter<AutoCreateDeviceAdapter.SelectViewHolder> {

    static final String TAG = "AutoCreateDeviceAdapter";
    private LayoutInflater inflater;
    private List<LocalHouseDeviceTypeBean> mData;
    /**
     * Must hold at least as many entries as mData, since onBindViewHolder reads it at every bound
     * position; a null element fails on unboxing in the loops below.
     */
    private List<Integer> mStatusList;         //对应的配置列表每一项的状态
    private Context mContext;

    public AutoCreateDeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * A null or empty icon_path falls back to the URL mapped to the model in gPngUrlMap. If the
     * model has no entry, the default icon is set directly. Each Glide load shows that same
     * default while loading and on error. Loads use the application context, so they are not tied
     * to an activity's lifecycle.
     */
    private void updateDeviceIcon(ImageView ivDevice, String model, String icon_path) {
        if(icon_path == null || TextUtils.isEmpty(icon_path)){
            if (BYSmartDeploy.gPngUrlMap.containsKey(model)) {
                String code = BYSmartDeploy.gPngUrlMap.get(model);
                Glide.with(BYApplication.mContext)
                        .load(code)
                        .placeholder(R.drawable.icn_null)
                        .error(R.drawable.icn_null)
                        .into(ivDevice)
                ;
            } else {
                ivDevice.setImageResource(R.drawable.icn_null);
            }
        }else{
            Glide.with(BYApplication.mContext)
                    .load(icon_path)
                    .placeholder(R.drawable.icn_null)
                    .error(R.drawable.icn_null)
                    .into(ivDevice)
            ;
        }

    }

    public void setData(List<LocalHouseDeviceTypeBean> data, List<Integer> status) {
        this.mData = data;
        this.mStatusList = status;
        notifyDataSetChanged();
    }

    //获取下一个配网失败的设备索引号
    public int getNextIndex(int startIndex){
        // Returns the first index at or after startIndex whose status is 2, or -1 if the start is
        // out of range or no such index follows. Example: statuses [1,2,0,2] give 1 from 0, 3 from
        // 2 and -1 from 4.
        int index = -1;
        if(startIndex < 0 || startIndex >= mStatusList.size()) return index;

        for (int i = startIndex; i < mStatusList.size(); i++){
            int status = mStatusList.get(i);
            if(status == 2){
                index = i;
                break;
            }
        }
        ByLog.d(TAG, "getNextIndex index:"+ index);
        return index;
    }

    //更新单个配网
    public void updateOneItem(int status, int index){
        // index must lie inside the status list, otherwise set throws; only that one row is
        // redrawn.
        mStatusList.set(index, status);
        notifyItemChanged(index);
    }

    //获取配网成功的个数
    public int getResultStatus(){
        // Example: statuses [1,2,1,3] give a count of 2.
        int count = 0;
        for (Integer status : mStatusList){
            if(status == 1){
                count++;
            }
        }
        ByLog.d(TAG, "getResultStatus count:"+ count);
        return count;
    }

    public boolean isAllSuccess(){
        // An empty status list counts as all successful and returns true.
        boolean allSuccess = true;
        for (Integer status : mStatusList){
            if(status != 1){
                allSuccess = false;
                break;
            }
        }
        return allSuccess;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {
        // Positions past the data list, or null beans, leave the recycled row showing whatever it
        // was last bound to.
        if (mData == null || position >= mData.size()){
            return;
        }

        LocalHouseDeviceTypeBean bean = mData.get(position);

        if(bean == null){
            return;
        }

        updateDeviceIcon(holder.ivDeviceIcon, bean.getModel(), bean.getIcon_path());
        holder.tvDeviceName.setText(bean.getDevice_name());

        int status = mStatusList.get(position);
        // Status 2 and any code not listed here share the failure label and color.
        if(status == 0){
            holder.tvDeviceName.setTextColor(Color.parseColor("#661F2020"));
            holder.tvCreateStatus.setText("待配网");
            holder.tvCreateStatus.setTextColor(Color.parseColor("#661F2020"));
        }else if(status == 1){
            holder.tvDeviceName.setTextColor(Color.parseColor("#1F2020"));
            holder.tvCreateStatus.setText("成功");
            holder.tvCreateStatus.setTextColor(Color.parseColor("#14E14F"));
        }else if(status == 3){
            holder.tvDeviceName.setTextColor(Color.parseColor("#1F2020"));
            holder.tvCreateStatus.setText("配网中...");
            holder.tvCreateStatus.setTextColor(Color.parseColor("#801897F2"));
        }else{
            holder.tvDeviceName.setTextColor(Color.parseColor("#1F2020"));
            holder.tvCreateStatus.setText("失败");
            holder.tvCreateStatus.setTextColor(Color.parseColor("#F24018"));
        }
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.auto_create_device_item, parent, false);
        return new SelectViewHolder(view);
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDeviceIcon;
        public TextView tvDeviceName;
        public TextView tvCreateStatus;

        public SelectViewHolder(View item) {
            super(item);
            ivDeviceIcon = (ImageView) item.findViewById(R.id.iv_device_icon);
            tvDeviceName = (TextView) item.findViewById(R.id.tv_device_name);
            tvCreateStatus = (TextView) item.findViewById(R.id.tv_create_status);
        }
    }
}
