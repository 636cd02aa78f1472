/*
 * Feeds a grouped RecyclerView of house devices: each DeviceGroupEntity becomes a header row
 * followed by one row per device bean. Header binding reads the group's first child to label the
 * section and decides whether a one-match button and a sync alert are shown. Child binding first
 * copies live state (status, ids, online flag) from the shared BYSmartDeploy.gHDTLMap into the
 * row's bean, then picks colors and text from status and networking method, loads an icon and sets
 * a corner badge. Clicks are passed to three listeners installed through the setters.
 */
package com.by.smart.appkit.adpter.Device;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class DeviceGroupedListAdapter extends GroupedRecyclerViewAdapter {

    private final static String TAG = "DeviceGroupedListAdapter";

    /**
     * Receives long presses on device rows. It is read when the press happens, so it may be set
     * after binding.
     */
    private OnChildLongClickListener mLongClickListener;
    /**
     * Called with the group position when an enabled one-match button is tapped. It is read at
     * click time.
     */
    private ByOnItemClickListener mOneMatchListener;
    /**
     * Kept by reference, not copied, so changes the caller makes to the list show up on the next
     * bind.
     */
    private ArrayList<DeviceGroupEntity> mGroups;
    /**
     * Checked when a header is bound, so an alert bound while this is null gets no new click
     * handler until it is bound again.
     */
    private View.OnClickListener mGroupAlertListener;

    public DeviceGroupedListAdapter(Context context, ArrayList<DeviceGroupEntity> groups) {
        super(context);
        mGroups = groups;
    }

    /**
     * Each row style sets both text colors, the status text and the background, so a reused row
     * never keeps the look of its previous device.
     */
    private void setOfflineUI(TextView deviceName, TextView deviceInfo, View itemView) {
        deviceName.setTextColor(Color.GRAY);
        deviceInfo.setTextColor(Color.GRAY);
        deviceInfo.setText("设备离线");
        itemView.setBackgroundColor(Color.WHITE);
    }

    private void setOnlineUI(TextView deviceName, TextView deviceInfo, View itemView) {
        deviceName.setTextColor(Color.WHITE);
        deviceInfo.setTextColor(Color.WHITE);
        deviceInfo.setText("设备在线");
        itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.device_online));
    }

    /**
     * Differs from the online style only in the virtual_device background color.
     */
    private void setVirtualOnlineUI(TextView deviceName, TextView deviceInfo, View itemView) {
        deviceName.setTextColor(Color.WHITE);
        deviceInfo.setTextColor(Color.WHITE);
        deviceInfo.setText("设备在线");
        itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.virtual_device));
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the end, or a group whose children list is null, gives zero rows instead
        // of an exception.
        return groupPosition < mGroups.size() ?
                (mGroups.get(groupPosition).getChildren() != null ?
                        mGroups.get(groupPosition).getChildren().size() : 0) : 0;
    }

    /**
     * Every group gets a header row. Footers are turned off in hasFooter.
     */
    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.house_type_device_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.item_type_header;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.new_item_mode_list;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {

        // Header text and networking method come from the first child alone. A group therefore
        // needs at least one child, and that child's method decides the header for the whole
        // group.
        DeviceGroupEntity group = mGroups.get(groupPosition);
        LocalHouseDeviceTypeBean bean = group.getChildren().get(0);

        if (null != bean.getNetworking_method_desc()) {
            holder.setText(R.id.tv_type_header, bean.getNetworking_method_desc());
        } else {
            holder.setText(R.id.tv_type_header, "");
        }

        ImageView groupAlert = holder.get(R.id.iv_warning);
        Button oneMatch = holder.get(R.id.btn_one_match);

        String method = bean.getNetworking_method();
        // For methods "5" and "16" the button is shown, and it is enabled when some child has
        // device_status 0 and a bus type other than "plc". E.g. children with status 17 and status
        // 0 (bus type null) enable it; a group whose only status-0 child is "plc" leaves it
        // dimmed.
        if (method != null && (method.equals("5") || method.equals("16"))) {
            boolean isEnabled = false;
            for (LocalHouseDeviceTypeBean item : group.getChildren()) {
                //待配网设备并且不是plc类型
                if (item.getDevice_status() == 0
                        && (item.getBus_type() == null || !item.getBus_type().equals("plc"))) {
                    isEnabled = true;
                    break;
                }
            }

            ByLog.d(TAG, "onBindHeaderViewHolder isEnable:" + isEnabled);

            oneMatch.setVisibility(View.VISIBLE);
            // Both branches replace the click listener because header views are reused. The dimmed
            // button still takes taps but only shows a toast saying no device is waiting to be
            // paired.
            if (isEnabled) {
                oneMatch.setAlpha(1);
                oneMatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOneMatchListener) {
                            mOneMatchListener.onItemClick(v, groupPosition);
                        }
                    }
                });

            } else {
                oneMatch.setAlpha(0.4f);
                oneMatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyToastUtils.showCustomToast("无待配网设备", 3, 2, 1);
                    }
                });
            }

            // Only method "20" headers use the warning icon, so it is hidden here in case this
            // view last showed such a header.
            if (groupAlert.getVisibility() == View.VISIBLE) {
                groupAlert.setVisibility(View.GONE);
            }

        } else {
            oneMatch.setVisibility(View.GONE);
            // Method "20" groups get the sync alert. Every other method hides both the button and
            // the alert.
            if (method != null && method.equals("20")) {
                updateVirtualGroupHeader(groupAlert);
            } else {
                if (groupAlert.getVisibility() == View.VISIBLE) {
                    groupAlert.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Shows the alert when any bean in the whole gHDTLMap, not just this group, has
     * group_num_sync_status 2 or 3; otherwise hides it.
     */
    private void updateVirtualGroupHeader(ImageView alert) {
        boolean isGroupAdded = false;
        for (Map.Entry<String, LocalHouseDeviceTypeBean> map : BYSmartDeploy.gHDTLMap.entrySet()) {
            LocalHouseDeviceTypeBean bean = map.getValue();
            if (bean.getGroup_num_sync_status() == 2 || bean.getGroup_num_sync_status() == 3) {
                isGroupAdded = true;
                break;
            }
        }
        if (isGroupAdded) {
            alert.setVisibility(View.VISIBLE);
            // A handler is attached only when a listener was set before binding. The wrapper then
            // forwards the tap to whatever the field holds at click time.
            if (null != mGroupAlertListener) {
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGroupAlertListener.onClick(v);
                    }
                });
            }
        } else {
            alert.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(final BaseViewHolder holder, final int groupPosition, final int childPosition) {
        // A null bean in the children list leaves the reused row exactly as it was last bound.
        LocalHouseDeviceTypeBean child = mGroups.get(groupPosition).getChildren().get(childPosition);
        if (null == child) {
            return;
        }

        // Replaced on every bind and captures this bind's positions. Exceptions from the listener
        // are printed and the press is reported as not handled.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ByLog.d(TAG, "onClick groupPosition:" + groupPosition);
                try {
                    if (null != mLongClickListener) {
                        return mLongClickListener.onChildClick(holder, groupPosition, childPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        TextView deviceName = holder.get(R.id.tvModeText);
        deviceName.setText(child.getDevice_name());

        // Updates the bean in the group list in place from the gHDTLMap entry with the same
        // housetypedevice_id. With no entry, a toast asks the user to pull to refresh and the row
        // is drawn as unpaired (status 0).
        LocalHouseDeviceTypeBean myChild = BYSmartDeploy.gHDTLMap.get(child.getHousetypedevice_id());
        if (myChild == null) {
            MyToastUtils.showToast("户型可能发生变更,请下拉刷新！");
            child.setDevice_status(0);
        } else {
            child.setDevice_status(myChild.getDevice_status());
            child.setReal_id(myChild.getReal_id());
            child.setDid(myChild.getDid());
            child.setOnline(myChild.isOnline());
            child.setHousedevice_id(myChild.getHousedevice_id());
        }

        int status = child.getDevice_status();
        String method = child.getNetworking_method();
        // A null method is treated as an empty method, so the status text, icon and corner badge
        // are still set for a reused row.
        if (method == null) {
            method = "";
        }

        TextView deviceInfo = holder.get(R.id.tv_device_info);

        // Status 0 shows black "unpaired" text on white. Statuses 16 and 17 branch on the
        // networking method, and any other value shows "status abnormal".
        if (status == 0) {

            deviceName.setTextColor(Color.BLACK);
            deviceInfo.setText("未配对");
            deviceInfo.setTextColor(Color.BLACK);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));

        } else if (status == 16) {

            // Under status 16, method "13" is always drawn as virtual online and "12" as online,
            // with no online flag checked.
            if (method.equals("13")) {
                setVirtualOnlineUI(deviceName, deviceInfo, holder.itemView);
            } else if (method.equals("12")) {
                setOnlineUI(deviceName, deviceInfo, holder.itemView);

            } else if (method.equals("15") || method.equals("17") || method.equals("20")) {

                // For methods "15", "17" and "20" the online state comes from the parent gateway's
                // bean, not the device. E.g. a parent_id found with isOnline 1 and is_virtual "1"
                // gives the virtual online style; isOnline 0 gives offline; an unknown parent_id
                // shows the no-parent text.
                String gatewayId = child.getParent_id();
                if (BYSmartDeploy.gHDTLMap.containsKey(gatewayId)) {
                    LocalHouseDeviceTypeBean gatewayInfo = BYSmartDeploy.gHDTLMap.get(gatewayId);
                    if (gatewayInfo.isOnline() == 1) {
                        if (child.getIs_virtual().equals("1")) {
                            setVirtualOnlineUI(deviceName, deviceInfo, holder.itemView);
                        } else {
                            setOnlineUI(deviceName, deviceInfo, holder.itemView);
                        }
                    } else {
                        setOfflineUI(deviceName, deviceInfo, holder.itemView);
                    }
                } else {
                    deviceName.setTextColor(Color.GRAY);
                    deviceInfo.setTextColor(Color.GRAY);
                    deviceInfo.setText("设备无父设备");
                    holder.itemView.setBackgroundColor(Color.WHITE);
                }
            } else {
                // Any other method under status 16 is drawn in gray as a reset device.
                deviceName.setTextColor(Color.GRAY);
                deviceInfo.setTextColor(Color.GRAY);
                deviceInfo.setText("设备被重置");
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

        } else if (status == 17) {

            // Under status 17, method "6" also takes its online state from the parent gateway.
            // Other methods use the device's own online flag, copied from gHDTLMap above.
            if (method.equals("6")) {
                String parentId = child.getParent_id();
                if (BYSmartDeploy.gHDTLMap.containsKey(parentId)) {
                    LocalHouseDeviceTypeBean gatewayInfo = BYSmartDeploy.gHDTLMap.get(parentId);
                    if (gatewayInfo.isOnline() == 1) {
                        setOnlineUI(deviceName, deviceInfo, holder.itemView);
                    } else {
                        setOfflineUI(deviceName, deviceInfo, holder.itemView);
                    }
                } else {
                    deviceName.setTextColor(Color.GRAY);
                    deviceInfo.setTextColor(Color.GRAY);
                    deviceInfo.setText("设备无父设备");
                    holder.itemView.setBackgroundColor(Color.WHITE);
                }

            } else {
                if (child.isOnline() == 1) {
                    if (child.getIs_virtual().equals("1")) {
                        setVirtualOnlineUI(deviceName,deviceInfo,holder.itemView);
                    } else {
                        setOnlineUI(deviceName,deviceInfo,holder.itemView);
                    }
                } else {
                    setOfflineUI(deviceName, deviceInfo, holder.itemView);
                }
            }

        } else {
            deviceName.setTextColor(Color.BLACK);
            deviceInfo.setText("状态异常");
            ByLog.w(TAG, "device name:" + myChild.getDevice_name() + ", deviceStatus:" + status);
            deviceInfo.setTextColor(Color.BLACK);
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        // Mixed devices (mix "1") with a non-empty mi_model use that model for the icon lookup.
        // Exceptions here are printed, so the badge below is still set.
        try {
            String deviceModel = child.getModel();
            if (child.getMix() != null && child.getMix().equals("1")) {
                if (child.getMi_model() != null && !TextUtils.isEmpty(child.getMi_model())) {
                    deviceModel = child.getMi_model();
                }
            }
            String iconPath = child.getIcon_path();
            ImageView iv = holder.get(R.id.iv_device_icon);
            updateDeviceIcon(iv,deviceModel,iconPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateRightTopIcon(holder, child);
    }

    /**
     * Picks the icon source in order: the bean's own non-empty icon_path, then the URL gPngUrlMap
     * holds for the model, then the built-in icn_null image. Glide shows icn_null while loading
     * and on error.
     */
    private void updateDeviceIcon(ImageView iv,String model,String iconPath) {

        if (iconPath != null && !TextUtils.isEmpty(iconPath)) {
            // Glide is given the application context held in BYApplication, not the row's context.
            Glide.with(BYApplication.mContext)
                    .load(iconPath)
                    .placeholder(R.drawable.icn_null)
                    .centerCrop()
                    .error(R.drawable.icn_null)
                    .into(iv);

        } else {
            if (BYSmartDeploy.gPngUrlMap.containsKey(model)) {
                String url = BYSmartDeploy.gPngUrlMap.get(model);
                Glide.with(BYApplication.mContext)
                        .load(url)
                        .placeholder(R.drawable.icn_null)
                        .centerCrop()
                        .error(R.drawable.icn_null)
                        .into(iv);
            } else {
                ByLog.d(TAG, "updateDeviceIcon default icon deviceModel:" + model);
                iv.setImageResource(R.drawable.icn_null);
            }
        }
    }

    /**
     * 更新右上角图标，不同方式使用不同的图标
     */
    private void updateRightTopIcon(BaseViewHolder holder, LocalHouseDeviceTypeBean child) {
        // Every branch sets the visibility of iv_tv_status, so a reused row never keeps the badge
        // of its previous device.
        String method = child.getNetworking_method();

        if (TextUtils.isEmpty(method)) {
            holder.setVisible(R.id.iv_tv_status, View.GONE);

        } else if (method.equals("7")) {
            // Method "7": a bind_status of 1 or more shows the bound image; 0 or less shows the
            // unbound one.
            if (child.getBind_status() >= 1) {
                holder.setImageResource(R.id.iv_tv_status, R.drawable.tv_bind);
            } else {
                holder.setImageResource(R.id.iv_tv_status, R.drawable.tv_unbind);
            }
            holder.setVisible(R.id.iv_tv_status, View.VISIBLE);

        } else if (method.equals("8")) {
            // Method "8" shows the relay badge only when meshNet_status is "2".
            String networkStatus = child.getMeshNet_status();
            if (null != networkStatus && networkStatus.equals("2")) {
                holder.setImageResource(R.id.iv_tv_status, R.drawable.ble_relay);
                holder.setVisible(R.id.iv_tv_status, View.VISIBLE);
            } else {
                holder.setVisible(R.id.iv_tv_status, View.GONE);
            }

        } else if (method.equals("20")) {
            // Method "20" maps group_num_sync_status 2 to an orange dot and 3 to a red dot, the
            // same two values that turn on the header alert.
            int status = child.getGroup_num_sync_status();
            if (status == 2) {
                holder.setImageResource(R.id.iv_tv_status, R.drawable.right_orange_dot);
                holder.setVisible(R.id.iv_tv_status, View.VISIBLE);
            } else if (status == 3) {
                holder.setImageResource(R.id.iv_tv_status, R.drawable.right_red_dot);
                holder.setVisible(R.id.iv_tv_status, View.VISIBLE);
            } else {
                holder.setVisible(R.id.iv_tv_status, View.GONE);
            }

        } else {
            // Other methods show the master badge when master_gateway_desc is "主", the slave badge
            // for any other non-empty text, and nothing when it is null or empty.
            if (null != child.getMaster_gateway_desc() && !TextUtils.isEmpty(child.getMaster_gateway_desc())) {
                if (child.getMaster_gateway_desc().equals("主")) {
                    holder.setImageResource(R.id.iv_tv_status, R.drawable.light_master);
                } else {
                    holder.setImageResource(R.id.iv_tv_status, R.drawable.light_slave);
                }
                holder.setVisible(R.id.iv_tv_status, View.VISIBLE);
            } else {
                holder.setVisible(R.id.iv_tv_status, View.GONE);
            }
        }
    }

    public void setOnLongClickListener(OnChildLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOneMatchListener(ByOnItemClickListener listener) {
        mOneMatchListener = listener;
    }

    public void setVirtualGroupListener(View.OnClickListener listener) {
        mGroupAlertListener = listener;
    }

    /**
     * The return value becomes the long-click result, so returning true consumes the press.
     */
    public interface OnChildLongClickListener {
        boolean onChildClick(BaseViewHolder holder, int groupPosition, int childPosition);
    }

}
