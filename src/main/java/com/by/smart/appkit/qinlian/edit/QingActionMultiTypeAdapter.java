/*
 * Feeds per-device action data into switch or air-conditioner view holders. The activity supplies
 * the device list, launch lists and per-device status lists through setData. On bind, each keyed
 * device also gets the launch entries whose house type device id matches its own. Every holder
 * then receives its device, its status list at the same position, and the total delay when that is
 * positive.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingActionDeviceList;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.qinlian.edit.holder.AbstractActionViewHolder;
import com.by.smart.appkit.qinlian.edit.holder.AirConditionViewHolder;
import com.by.smart.appkit.qinlian.edit.holder.SwitchActionViewHolder;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

/*
   执行动作列表适配器：按键数大于0的设备使用开关动作布局，否则使用空调动作布局
 */

public class QingActionMultiTypeAdapter extends RecyclerView.Adapter<AbstractActionViewHolder> {
    private static final String TAG="QingActionMultiTypeAdapter";
    /**
     * mItemList and mStatusGroupList must have the same length; onBindViewHolder reads both at the
     * same position.
     */
    private List<GetQingActionDeviceList.DataBean> mItemList;
    private ArrayList<LaunchBean> mEditedLaunchList;
    private ArrayList<LaunchBean> mNewLaunchList;
    private List<ArrayList<Integer>> mStatusGroupList;
    private int mTotalDelayTime = 0;

    public QingActionMultiTypeAdapter() {
        ByLog.d(TAG,"QingActionMultiTypeAdapter");

    }
    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw key count is the view type, so devices with 2 and 3 keys get separate holder
        // pools even though both use the switch layout.
        return mItemList.get(position).getKey_total_num();
    }

    /**
     * Keeps the caller's list references as given and redraws every row.
     */
    public void setData(List<GetQingActionDeviceList.DataBean> data, ArrayList<LaunchBean> editedlaunchBeanList,ArrayList<LaunchBean> newlaunchBeanList,List<ArrayList<Integer>> statusList) {
        mItemList = data;
        mEditedLaunchList=editedlaunchBeanList;
        mNewLaunchList=newlaunchBeanList;
        mStatusGroupList=statusList;
        notifyDataSetChanged();
    }

    /**
     * Applied to holders during bind, and only when the value is greater than 0.
     */
    public void setTotalDelayTime(int delaytime) { mTotalDelayTime = delaytime; }

    /**
     * Rebinds just the row at this position, which reruns the launch matching and bind for that
     * device.
     */
    public void updateOneItem(int position) {
        ByLog.d(TAG,"updateOneItem");
        notifyItemChanged(position);
    }


    @Override
    public void onBindViewHolder(AbstractActionViewHolder holder, int position) {
        ByLog.e(TAG,"onBindViewHolder position:"+position);
        if(mItemList==null)
            return;
        GetQingActionDeviceList.DataBean item=mItemList.get(position);
        if(item==null)
            return;
        // Launch info is built only for devices with keys; air-conditioner rows skip it.
        if(item.getKey_total_num()>0){
            ByLog.e(TAG,"onBindViewHolder "+item.getDevice_name());
            // Keeps the edited launches for this device only. For example, a device with house
            // type device id 7 gets just the launches carrying id 7, or an empty list when none
            // match or the source list is null.
            List<LaunchBean> oldlaunchbean=new ArrayList<>();
            if(mEditedLaunchList!=null&&mEditedLaunchList.size()>0){
                for(LaunchBean key:mEditedLaunchList){
                    if(key.getHousetype_device_id()==item.getHousetype_device_id())
                        oldlaunchbean.add(key);
                }
            }
            List<LaunchBean> newLaunchList=new ArrayList<>();
            if(mNewLaunchList!=null&&mNewLaunchList.size()>0){
                for(LaunchBean key : mNewLaunchList){
                    if(key.getHousetype_device_id()==item.getHousetype_device_id())
                        newLaunchList.add(key);
                }
            }
            holder.addLaunchInfo(oldlaunchbean,newLaunchList);
        }
        // With a delay of 0 the holder is not called, so it keeps whatever delay it already had.
        if(mTotalDelayTime > 0){
            ByLog.d(TAG,"mTotalDelayTime:"+mTotalDelayTime);
            holder.setTotalDelayTime(mTotalDelayTime);
        }
        // The status list at the same position is the one the activity built for this device's
        // filtered actions.
        holder.bind(mItemList.get(position),mStatusGroupList.get(position),position);
    }

    @Override
    public AbstractActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ByLog.d(TAG,"onCreateViewHolder viewType:"+viewType);

        // Any positive key count gets the switch layout; 0 or negative gets the air-conditioner
        // layout.
        if(viewType>0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_edit_switch_action_item, parent, false);
            return new SwitchActionViewHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_edit_ac_item, parent, false);
            return new AirConditionViewHolder(view);
        }
    }
}
