/*
 * Fills one device row of the action editor with an icon, a name and a two-column grid of the
 * device's switch actions, and works out which actions are highlighted. addLaunchInfo hands in two
 * launch lists, the already-edited entries and the new ones, and bind reads them. It must run
 * before bind for them to count; until then both lists are empty. bind adopts the caller's status
 * list, rewrites its entries in two passes over those launch lists, then gives the actions, the
 * statuses and the inherited delay time to the grid adapter.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingActionDeviceList;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 单控item
 */
public class SwitchActionViewHolder extends AbstractActionViewHolder{
    private static final String TAG = "SwitchActionViewHolder";
    @LayoutRes
    public static final int LAYOUT = R.layout.qing_edit_switch_action_item;
    @BindView(R.id.iv_qing_switch_icon)
    ImageView mDeviceIcon;

    @BindView(R.id.tv_qing_switch_name)
    TextView mTvPanelName;

    @BindView(R.id.rv_switch_panel)
    RecyclerView mRv;
    private QingActionSwitchPropAdapter mAdapter;
    /**
     * Indexed in step with the device's action list; after bind it is the very list the caller
     * passed in, so changes made here are visible to the caller.
     */
    private List<Integer> mStatusList;   //记录每个公有设备的编辑状态  0:初始状态  1：被编辑 2：当前编辑的

    private List<LaunchBean> mEditedLaunchList,mNewLaunchList;
    /**
     * Turns each launch or action value, whatever object type it holds, into an Integer by writing
     * it to JSON and reading it back.
     */
    private Gson mGson = new Gson();

    public SwitchActionViewHolder(View view){
        super(view);
        ByLog.d(TAG, "Create SwitchActionViewHolder");

        mAdapter = new QingActionSwitchPropAdapter(view.getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
        mRv.setLayoutManager(layoutManager);
        mRv.setAdapter(mAdapter);
        mRv.setHasFixedSize(true);
        mStatusList = new ArrayList<>();
        mEditedLaunchList = new ArrayList<>();
        mNewLaunchList = new ArrayList<>();



    }
    /**
     * A null or empty url cancels any pending Glide load on the view and shows the default icon,
     * so a reused row does not keep the previous device's picture. Otherwise the image loads with
     * that same icon as placeholder and error image.
     */
    private void updateDeviceIcon(String url){
        if(url == null || TextUtils.isEmpty(url)){
            ByLog.d(TAG, "updateDeviceIcon default icon");
            Glide.with(BYApplication.mContext).clear(mDeviceIcon);
            mDeviceIcon.setImageResource(R.drawable.icn_null);
            return;
        };
        Glide.with(BYApplication.mContext)
                .load(url)
                .placeholder(R.drawable.icn_null)
                .error(R.drawable.icn_null)
                .centerCrop()
                .into(mDeviceIcon);
    }
    @Override
    public  void addLaunchInfo(List<LaunchBean> editedLaunchList,List<LaunchBean> newLaunchList){
        // Keeps the caller's lists, not copies, so later changes to them show up at the next bind.
        mEditedLaunchList = editedLaunchList;
        mNewLaunchList = newLaunchList;

    }

    @Override
    public void bind(@NonNull GetQingActionDeviceList.DataBean dataItem, ArrayList<Integer> actionStatusList, int index) {
        try {
            if (dataItem.getDevice_name() != null){
                mTvPanelName.setText(dataItem.getDevice_name());
            }else {
                mTvPanelName.setText("");
            }
            updateDeviceIcon(dataItem.getIcon_path());
            // The list needs at least one slot per action, or a set below throws and the catch
            // ends the bind before the adapter is updated.
            mStatusList = actionStatusList;

            ByLog.e(TAG,"bind dataItem.getDevice_name():"+dataItem.getDevice_name()+",dataItem.getAction_list():"+dataItem.getAction_list().size());
            // First pass: an edited entry matches actions with the same switch number whose
            // control type is "key". Value 2 clears each match to 0. A 0 or 1 that is the opposite
            // of the action's own value clears the match and stops scanning for this entry.
            // Example: edited value 0 on switch 1, action value 1 → status 0.
            for(LaunchBean launchBean : mEditedLaunchList){
                Integer value = mGson.fromJson(mGson.toJson(launchBean.getValue()), Integer.class);

                for (int z=0;z<dataItem.getAction_list().size();z++){
                    if(dataItem.getAction_list().get(z).getSwitch_num() == launchBean.getSwitch_num() &&
                            (dataItem.getAction_list().get(z).getBy_control().equals("key"))){
                        if (value == 2){
                            //value == 2 代表切换为上一个的状态
                            mStatusList.set(z, 0);
                            continue;
                        }else {
                            //已编辑的动作与开关当前的值相反时，取消该开关的高亮
                            Integer propValue = mGson.fromJson(mGson.toJson(dataItem.getAction_list().get(z).getValue()), Integer.class);
                            if (value == 0 && propValue == 1){
                                mStatusList.set(z, 0);
                                break;
                            }
                            if (value == 1 && propValue == 0){
                                mStatusList.set(z, 0);
                                break;
                            }
                        }

                    }
                }

            }


            //更新开关当前的状态
            for (LaunchBean launchBean:mNewLaunchList){

                // Second pass, run after the first so its marks win. Value 2 clears a matching
                // action to 0. An action whose value equals the new entry's value is marked 2, and
                // the scan ends. Example: new value 1 on switch 2, action value 1 → status 2.
                Integer value = mGson.fromJson(mGson.toJson(launchBean.getValue()), Integer.class);

                for(int z=0;z<dataItem.getAction_list().size();z++){
                    if(dataItem.getAction_list().get(z).getSwitch_num() == launchBean.getSwitch_num() &&
                            (dataItem.getAction_list().get(z).getBy_control().equals("key"))){
                        Integer propValue = mGson.fromJson(mGson.toJson(dataItem.getAction_list().get(z).getValue()), Integer.class);
                        if (value == 2){
                            //当前如果tap至于上一个状态 如果已经编辑好的状态选中了灯的状态 那么就取消灯的选中状态
                            mStatusList.set(z, 0);
                            continue;
                        }
                        if (propValue == value){
                            mStatusList.set(z, 2);
                            ByLog.e(TAG,"enable "+dataItem.getAction_list().get(z).getDevice_name()+" "
                                    +dataItem.getAction_list().get(z).getBy_value_name()+", delayTime:"+mTotalDelayTime);
                            break;
                        }

                    }


                }

            }
            // The adapter gets the same status list object this bind edited, plus the delay time
            // kept by the base class.
            mAdapter.setData(dataItem.getAction_list(), mStatusList);
            mAdapter.setDelayTime(mTotalDelayTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
