/*
 * Shows a list of device results in a RecyclerView, one row per entry, with a 1-based row number,
 * the device name and a green success or red failure label. setData swaps in the list and
 * refreshes every row. onCreateViewHolder inflates a row whose fields ButterKnife fills.
 * onBindViewHolder fills the row and attaches a click handler that reports the holder's current
 * position to the registered listener. The constructor's type chooses which status field decides
 * the label.
 */
package com.by.smart.appkit.DropDown;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetLinkageLocalDeviceDetails;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;

public class LocalLinkageDeviceAdapter  extends RecyclerView.Adapter<LocalLinkageDeviceAdapter.ViewHolder>{

    /**
     * Equal to 1 means rows judge success by getLinakge_status(); any other value uses
     * getScene_status().
     */
    private int mType;
    /**
     * Held by reference, not copied; a later change to the caller's list needs another setData or
     * notify call to show.
     */
    private ArrayList<GetLinkageLocalDeviceDetails.DataBean.DeviceListBean> mLinkageList;

    private ByOnItemClickListener mOnItemClickListener;

    public LocalLinkageDeviceAdapter(int type) {
        mType = type;
    }

    @Override
    public int getItemCount() {
        return   mLinkageList == null ?  0: mLinkageList.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    public void setData(ArrayList<GetLinkageLocalDeviceDetails.DataBean.DeviceListBean> lst){
        this.mLinkageList = lst;
        // Rebinds every row, since the new list may differ in size and content.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Guards a bind that comes in while the list is null or empty.
        if(mLinkageList == null ||mLinkageList.size() == 0)
            return;
        GetLinkageLocalDeviceDetails.DataBean.DeviceListBean info = mLinkageList.get(position);
        // Positions are 0-based, so the first row shows "1".
        viewHolder.tvNumber.setText(Integer.toString(position+1));
        viewHolder.tvName.setText(info.getDevice_name());

        if(mType == 1){
            // Only a status of exactly 1 counts as success; 0, 2 or any other value shows the red
            // failure text.
            if(info.getLinakge_status() == 1){
                viewHolder.tvStatus.setText("成功");
                viewHolder.tvStatus.setTextColor(Color.GREEN);
            }else {
                viewHolder.tvStatus.setText("失败");
                viewHolder.tvStatus.setTextColor(Color.RED);
            }
        }else {
            if(info.getScene_status() == 1){
                viewHolder.tvStatus.setText("成功");
                viewHolder.tvStatus.setTextColor(Color.GREEN);
            }else {
                viewHolder.tvStatus.setText("失败");
                viewHolder.tvStatus.setTextColor(Color.RED);
            }
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    //这里获取到viewHolder的item position，有可能发生变化
                    int bindingPos = viewHolder.getBindingAdapterPosition();
                    ByLog.d("LocalLinkageCardViewDataAdapter","bindingPos:" + bindingPos);
                    // Drops clicks while the holder has no valid position (-1 during a removal) or
                    // the list has since shrunk.
                    if(bindingPos >= 0 && bindingPos < mLinkageList.size()) {
                        mOnItemClickListener.onItemClick(v,bindingPos);
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.local_linkage_device_item, viewGroup, false);
        return new ViewHolder(view);
    }

    //添加ViewHolder
    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_list_number)
        TextView tvNumber;
        @BindView(R.id.tv_device_name)
        TextView tvName;
        @BindView(R.id.tv_result_status)
        TextView tvStatus;


        public  ViewHolder(View itemView){
            super(itemView);
            // Fills tvNumber, tvName and tvStatus through
            // LocalLinkageDeviceAdapter$ViewHolder_ViewBinding before any bind uses them.
            ButterKnife.bind(this,itemView);
        }
    }


}
