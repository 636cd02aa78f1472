/*
 * Binds a two-level RecyclerView list of device beans, where each group has a header and each
 * child is one device row showing its name, MAC, icon and a top-right status badge. The header
 * text comes from the networking method description of the group's first child. Before each child
 * row is drawn, its bean is updated in place from the global BYSmartDeploy.gHDTLMap, keyed by
 * housetypedevice_id, so the beans passed in change during binding. Long clicks on a row go to the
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
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;

public class PrivateGroupedListAdapter extends GroupedRecyclerViewAdapter {
    private static final String TAG = PrivateGroupedListAdapter.class.getSimpleName();
    /**
     * Held by reference and not copied, so any change the caller makes to this list is seen on the
     * next bind.
     */
    private ArrayList<DeviceGroupEntity> mGroups;
    /**
     * Stays null until setOnLongClickListener is called, and while it is null every long click
     * returns false.
     */
    private OnChildLongClickListener mLongClickListener;

    public PrivateGroupedListAdapter(Context mContext, ArrayList<DeviceGroupEntity> groups) {
        super(mContext);
        mGroups = groups;
    }


    @Override
    public int getGroupCount() {
        // A null group list gives zero groups.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the end of the list gives zero children instead of an index error.
        if (groupPosition < mGroups.size()) {
            ArrayList<LocalHouseDeviceTypeBean> children = mGroups.get(groupPosition).getChildren();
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
        // Every group gets a header row, and hasFooter gives none.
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
        return R.layout.new_item_mode_list;
    }


    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {
        // The header text comes from the group's first child, so all children in a group are taken
        // to share one networking method. If that method is null, the header text is cleared.
        ArrayList<LocalHouseDeviceTypeBean> children = mGroups.get(groupPosition).getChildren();
        // A null or empty child list returns before any header text is set.
        if (children == null || children.isEmpty()) {
            return;
        }
        LocalHouseDeviceTypeBean bean = children.get(0);
        if (bean.getNetworking_method() != null) {
            holder.setText(R.id.tv_type_header, bean.getNetworking_method_desc());
        } else {
            holder.setText(R.id.tv_type_header, "");
        }
    }


    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {

        // The row's bean is found by group and child position, and a null entry returns before any
        // view is bound.
        final LocalHouseDeviceTypeBean bean = mGroups.get(groupPosition).getChildren().get(childPosition);
        if(bean == null){
            return ;
        }

        // The listener is set again on each bind so that it captures this bind's positions. If the
        // callback throws, the exception is printed and the click is reported as not handled
        // (false).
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


        // When there is no entry for this row, a toast is shown each time the row binds and the
        // status is reset to 0. When there is an entry, status, real id, did, online flag and
        // house device id are copied onto the displayed bean.
        final LocalHouseDeviceTypeBean deployBean = BYSmartDeploy.gHDTLMap.get(bean.getHousetypedevice_id());
        if (deployBean == null) {
            MyToastUtils.showToast("户型可能发生变更,请下拉刷新！");
            bean.setDevice_status(0);
        } else {
            bean.setDevice_status(deployBean.getDevice_status());
            bean.setReal_id(deployBean.getReal_id());
            bean.setDid(deployBean.getDid());
            bean.setOnline(deployBean.isOnline());
            bean.setHousedevice_id(deployBean.getHousedevice_id());
        }
        final String networking_method = bean.getNetworking_method();

        TextView tvModeText = (TextView) holder.get(R.id.tvModeText);
        tvModeText.setText(bean.getDevice_name());

        TextView tvDeviceInfo = (TextView) holder.get(R.id.tv_device_info);

        tvDeviceInfo.setText(bean.getMac());
        // Black text is used only when the method is "8" and the MAC is non-empty. Any other
        // method, or "8" with a null or empty MAC, makes both texts gray. For example, method "7"
        // with MAC "AA" is gray.
        if ("8".equals(networking_method)) {
            if(bean.getMac() == null || TextUtils.isEmpty(bean.getMac())) {
                tvModeText.setTextColor(Color.GRAY);
                tvDeviceInfo.setTextColor(Color.GRAY);
            }else{
                tvModeText.setTextColor(Color.BLACK);
                tvDeviceInfo.setTextColor(Color.BLACK);
            }
        }else{
            tvModeText.setTextColor(Color.GRAY);
            tvDeviceInfo.setTextColor(Color.GRAY);
        }

        // Rows are recycled, so the background is reset to white on every bind.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        // Any failure while loading the icon is caught so that the top-right badge below is still
        // bound.
        try {
            ImageView iv_device_icon = (ImageView) holder.get(R.id.iv_device_icon);
            updateDeviceIcon(iv_device_icon, bean);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A null networking method hides the top-right icon and skips the lookup below.
        if(networking_method == null){
            holder.setVisible(R.id.iv_tv_status, View.GONE);
            return ;
        }
        //处理右上角的图标
        updateRightTopIcon(holder, bean);

    }

    /**
     * Picks the icon source in order: the bean's own icon_path; otherwise the URL in
     * BYSmartDeploy.gPngUrlMap for the model, with a non-empty mi_model taking precedence over
     * model; otherwise the icn_null drawable. For example, an empty icon_path with model "x" and
     * mi_model "y" looks up "y".
     */
    private void updateDeviceIcon(ImageView iv_device_icon, LocalHouseDeviceTypeBean bean) {
        String iconPath = bean.getIcon_path();
        if (iconPath == null || TextUtils.isEmpty(iconPath)) {
            String deviceModel = bean.getModel();
            if (bean.getMi_model() != null && !TextUtils.isEmpty(bean.getMi_model())) {
                deviceModel = bean.getMi_model();
            }

            //把服务器中的图片地址读取到
            if (BYSmartDeploy.gPngUrlMap.containsKey(deviceModel)) {
                String urlPrefix = BYSmartDeploy.gPngUrlMap.get(deviceModel);
                Glide.with(BYApplication.mContext).load(urlPrefix)
                        .placeholder(R.drawable.icn_null).error(R.drawable.icn_null).into(iv_device_icon);
            } else {
                ByLog.d(TAG, "updateDeviceIcon default icon deviceModel:" + deviceModel);
                iv_device_icon.setImageResource(R.drawable.icn_null);
            }
        } else {

            Glide.with(BYApplication.mContext).load(iconPath)
                    .placeholder(R.drawable.icn_null).error(R.drawable.icn_null).into(iv_device_icon);
        }
    }

    /**
     * Requires a non-null networking method, which onBindChildViewHolder checks before calling
     * this. Each branch sets the badge's visibility explicitly, so a recycled row does not keep a
     * stale badge.
     */
    private void updateRightTopIcon(BaseViewHolder holder, LocalHouseDeviceTypeBean bean) {
        if(bean.getNetworking_method().equals("7")){
            // A bind_status of 1 or more shows the bound image, and 0 or a negative value shows
            // the unbound one.
            if (bean.getBind_status() >= 1) {
                holder.setImageResource(R.id.iv_tv_status, R.drawable.tv_bind);
            } else {
                holder.setImageResource(R.id.iv_tv_status, R.drawable.tv_unbind);
            }
            holder.setVisible(R.id.iv_tv_status, View.VISIBLE);
        }else if(bean.getNetworking_method().equals("8")){
            String meshNetStatus = bean.getMeshNet_status();
            // The relay image appears only when the mesh status is exactly "2". A null or any
            // other value hides the badge.
            if(meshNetStatus == null || !meshNetStatus.equals("2")){
                holder.setVisible(R.id.iv_tv_status, View.GONE);
            }else{
                holder.setImageResource(R.id.iv_tv_status, R.drawable.ble_relay);
                holder.setVisible(R.id.iv_tv_status, View.VISIBLE);
            }
        }else{
            holder.setVisible(R.id.iv_tv_status, View.GONE);
        }
    }


    public void setOnLongClickListener(OnChildLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    /**
     * The return value is used as the long-click result, so returning true consumes the click.
     */
    public interface OnChildLongClickListener {
        boolean onChildClick(BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
