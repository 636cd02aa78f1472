/*
 * Binds a two-level RecyclerView list in which each group is a room whose header shows its
 * class_name, and each child is a device row. A device row shows its name, a pairing-state label,
 * a background colour, a scene-status badge and an icon. Child beans are only read here; the one
 * outside lookup is BYSmartDeploy.gPngUrlMap, used for icon URLs. Long clicks on a row go to the
 * listener set through setOnLongClickListener.
 */
package com.by.smart.appkit.adpter.Device;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
import com.by.smart.appkit.utils.ByLog;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.List;

public class QingDeviceGroupedListAdapter extends GroupedRecyclerViewAdapter {
    private static final String TAG = QingDeviceGroupedListAdapter.class.getSimpleName();
    /**
     * Room list held by reference. Each room's device_list supplies the children for that group.
     */
    private List<QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean> mGroups;
    /**
     * Stays null until setOnLongClickListener is called, and while it is null long clicks return
     * false.
     */
    private OnChildLongClickListener mLongClickListener;

    public QingDeviceGroupedListAdapter(Context mContext, List<QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean> groups) {
        super(mContext);
        mGroups = groups;
    }


    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group position past the end of the room list gives zero children.
        if (groupPosition < mGroups.size()) {
            List<QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean> children = mGroups.get(groupPosition).getDevice_list();
            return children == null ? 0 : children.size();
        }
        return 0;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every room gets a header row, and hasFooter gives none.
        return true;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_type_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.item_type_header;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.qing_device_item;
    }


    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {
        QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean roomBean= mGroups.get(groupPosition);
        // A null class_name clears the recycled header's previous text.
        if (roomBean.getClass_name() != null) {
            holder.setText(R.id.tv_type_header, roomBean.getClass_name());
        } else {
            holder.setText(R.id.tv_type_header, "");
        }
    }



    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {

        // A null device entry returns before the row is bound.
        final QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean bean = mGroups.get(groupPosition).getDevice_list().get(childPosition);
        if(bean == null){
            return ;
        }

        // The listener is set again on each bind so that it captures the current positions.
        // Exceptions thrown by the callback are printed, and the click is then reported as not
        // handled.
        holder.itemView.setOnLongClickListener(  new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ByLog.d(TAG, "onClick groupPosition:" + groupPosition);
                try{
                    if (mLongClickListener != null) {
                        return mLongClickListener.onChildClick(holder, groupPosition, childPosition);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return false;
            }
        });

        TextView tvModeText = (TextView) holder.get(R.id.tv_device_name);
        TextView tvDeviceInfo = (TextView) holder.get(R.id.tv_device_status);
        ImageView iv_device_status = (ImageView) holder.get(R.id.iv_device_status);

        tvModeText.setText( bean.getDevice_name());

        //跟着父设备显示
        if(0 != bean.getParent_id()){
            tvModeText.setTextColor(Color.BLACK);
            tvDeviceInfo.setText("从属设备");
            tvDeviceInfo.setTextColor(Color.BLACK);
            iv_device_status.setVisibility(View.INVISIBLE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            // Status 0 gives a white row with black text. Status 1 gives white text on the
            // device_online colour plus a scene badge. Any other value is logged as a warning and
            // drawn black on white; for example, status 3 logs the device name together with 3.
            int deviceStatus = bean.getDevice_status();
            if(deviceStatus == 0){
                tvModeText.setTextColor(Color.BLACK);
                tvDeviceInfo.setText("未配对");
                tvDeviceInfo.setTextColor(Color.BLACK);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

                iv_device_status.setVisibility(View.INVISIBLE);
            }else if(deviceStatus == 1){
                tvModeText.setTextColor(Color.WHITE);
                tvDeviceInfo.setTextColor(Color.WHITE);
                tvDeviceInfo.setText("已配对");
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.device_online));

                // Scene status 1 shows the success image and 2 shows the warning image. Any other
                // value hides the badge with INVISIBLE, which keeps its layout space.
                if(bean.getDevice_scene_status() == 1){
                    iv_device_status.setImageResource(R.drawable.qing_sence_suc);
                    iv_device_status.setVisibility(View.VISIBLE);
                }else if (bean.getDevice_scene_status() == 2){
                    iv_device_status.setImageResource(R.drawable.qing_sence_warning);
                    iv_device_status.setVisibility(View.VISIBLE);
                }else{
                    iv_device_status.setVisibility(View.INVISIBLE);
                }
            }else{
                tvModeText.setTextColor(Color.BLACK);
                tvDeviceInfo.setText("状态异常");
                ByLog.w(TAG,"device name:" + bean.getDevice_name() +", deviceStatus:" + deviceStatus);
                tvDeviceInfo.setTextColor(Color.BLACK);
                holder.itemView.setBackgroundColor(Color.WHITE);

                iv_device_status.setVisibility(View.INVISIBLE);
            }
        }

        // Icon errors are caught and printed so that one bad icon does not break the bind.
        try {
            String mDeviceModel = bean.getModel();
            String iconPath = bean.getIcon_path();
            ImageView iv_device_icon = (ImageView) holder.get(R.id.iv_device_icon);
            updateDeviceIcon(iv_device_icon,mDeviceModel,iconPath);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The source order is: a non-empty iconPath; otherwise the gPngUrlMap URL for deviceModel;
     * otherwise the icn_null drawable. There is no mi_model fallback here, and images loaded by
     * Glide are center-cropped, with icn_null as both placeholder and error image.
     */
    private void updateDeviceIcon(ImageView iv_device_icon, String deviceModel, String iconPath) {
        if (iconPath == null || TextUtils.isEmpty(iconPath)) {
            //把服务器中的图片地址读取到
            if (BYSmartDeploy.gPngUrlMap.containsKey(deviceModel)) {
                String urlPrefix = BYSmartDeploy.gPngUrlMap.get(deviceModel);
                Glide.with(BYApplication.mContext).load(urlPrefix).centerCrop().placeholder(R.drawable.icn_null)
                        .error(R.drawable.icn_null).into(iv_device_icon);
            } else {
                ByLog.d(TAG, "updateDeviceIcon default icon deviceModel:" + deviceModel);
                iv_device_icon.setImageResource(R.drawable.icn_null);
            }
        } else {

            Glide.with(BYApplication.mContext).load(iconPath).centerCrop().placeholder(R.drawable.icn_null)
                    .error(R.drawable.icn_null).into(iv_device_icon);
        }
    }



    public void setOnLongClickListener(OnChildLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    /**
     * The result of onChildClick becomes the result of onLongClick, so returning true consumes the
     * long click.
     */
    public interface OnChildLongClickListener {
        boolean onChildClick(BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
