/*
 * Shows the sub-devices that can take a firmware upgrade as a checkable list and tracks which rows
 * the user selected. setData loads a device list and gives every row an unselected flag. The
 * selection helpers and updateItems then change per-row flags or the adapter-wide upgrade phase
 * and ask RecyclerView to redraw. onBindViewHolder reads three things to pick each row's check
 * icon, colours and status text: the row's flag, that phase, and the device's own online, latest
 * and ota_state values. Row clicks go to the registered listener, except during the upgrading
 * phase.
 */
package com.by.smart.appkit.version;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.HouseUpgradeDeviceListBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SubDeviceUpgradeAdapter extends RecyclerView.Adapter<SubDeviceUpgradeAdapter.ViewHolder> {
    private static final String TAG = "SubDeviceUpgradeAdapter";

    private List<HouseUpgradeDeviceListBean.DataBean.DeviceListBean> mItemList;
    /**
     * Parallel to mItemList, one entry per row at the same index: 1 means selected and 0 means
     * not. Every method that adds, removes or reorders items must do the same to this list.
     */
    private List<Integer> mDevicesStatusList = new ArrayList<>();
    private int mUpdateStatus = 0; // 0: normal;1:ota;2:ota done
    private boolean mIsBleMode = false; //false:wifi;true:ble

    /**
     * Receives row clicks from onBindViewHolder; stays null until setItemListener is called, and
     * clicks are then dropped.
     */
    private ByOnItemClickListener mListener;

    public SubDeviceUpgradeAdapter() {
        ByLog.d(TAG, "SubDeviceUpgradeAdapter");
    }

    /**
     * The list reference is kept as given, so moveOtaItem later reorders the caller's own list. A
     * null argument throws at the size log. The upgrade phase goes back to 0 and every row starts
     * unselected.
     */
    public void setData(List<HouseUpgradeDeviceListBean.DataBean.DeviceListBean> elements) {
        ByLog.d(TAG, "setData elements size:" + elements.size());
        mItemList = elements;
        mUpdateStatus = 0;
        if (!mDevicesStatusList.isEmpty()) {
            mDevicesStatusList.clear();
        }
        for (int i = 0; i < mItemList.size(); i++) {
            mDevicesStatusList.add(0);
        }
        notifyDataSetChanged();
    }

    public void setItemListener(ByOnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Unlike updateItems, this does not notify RecyclerView, so rows already on screen keep their
     * old look until something else redraws them.
     */
    public void setUpdateStatus(int updateStatus) {
        ByLog.d(TAG, "setUpdateStatus updateStatus:" + updateStatus);
        mUpdateStatus = updateStatus;
    }

    public int getUpdateStatus() {
        return mUpdateStatus;
    }

    public void setBleMode(boolean mode) {
        ByLog.d(TAG, "setMode");
        mIsBleMode = mode;
    }

    public boolean getBleMode() {
        ByLog.d(TAG, "getMode");
        return mIsBleMode;
    }

    /**
     * Returns the live selection list rather than a copy, so callers read current flags and any
     * change they make shows up on the next bind.
     */
    public List<Integer> getDeviceStatusList() {
        ByLog.d(TAG, "getDeviceStatusList");
        return mDevicesStatusList;
    }

    /**
     * Moves one row to the end and keeps both lists aligned: [A,B,C] with position 0 becomes
     * [A,B,C,A] after the adds and [B,C,A] after the removes, then notifyItemMoved(0, 2).
     * Appending first keeps the removal index valid, and the int argument picks List.remove by
     * index, not by value.
     */
    public void moveOtaItem(int position) {
        ByLog.d(TAG,
                "moveOtaItem position:" + position + ",name:" + mItemList.get(position).getDevice_name());
        mItemList.add(mItemList.get(position));
        mDevicesStatusList.add(mDevicesStatusList.get(position));
        mItemList.remove(position);
        mDevicesStatusList.remove(position);
        notifyItemMoved(position, mItemList.size() - 1);
    }

    public void updateOneItem(int position) {
        ByLog.d(TAG, "updateOneItem position:" + position);
        notifyItemChanged(position);
    }

    /**
     * Only online devices that are not on the latest version take the new flag. Offline rows are
     * forced to 0, and online rows already on the latest version keep their current flag. A
     * finished phase (2) drops back to 0 first, so the rows become selectable again.
     */
    public void updateAllCheckStatus(boolean status) {
        ByLog.d(TAG, "updateAllCheckStatus status:" + status);
        if (mUpdateStatus == 2) {
            mUpdateStatus = 0;
        }
        for (int i = 0; i < mDevicesStatusList.size(); i++) {
            if (!mItemList.get(i).isOnline()) {
                mDevicesStatusList.set(i, 0);
                continue;
            }
            if (!mItemList.get(i).isIs_latest()) {
                if (status) {
                    mDevicesStatusList.set(i, 1);
                } else {
                    mDevicesStatusList.set(i, 0);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Leaving the finished phase triggers a full redraw before the bounds check, so it happens
     * even when the position is then ignored.
     */
    public void updateItemStatus(int position) {
        if (mUpdateStatus == 2) {
            mUpdateStatus = 0;
            notifyDataSetChanged();
        }
        if (mItemList == null || mItemList.size() <= position) {
            return;
        }
        if (mItemList.get(position).isOnline()) {
            // Toggles the flag: 1 becomes 0, and 0 (or any other value) becomes 1. Offline rows
            // are always reset to 0 instead.
            boolean status = mDevicesStatusList.get(position) == 1;
            mDevicesStatusList.set(position, !status ? 1 : 0);
            ByLog.d(TAG,
                    "updateItemStatus " + mItemList.get(position).getDevice_name() + " isSelected:" + mDevicesStatusList.get(
                            position));
        } else {
            mDevicesStatusList.set(position, 0);
            ByLog.d(TAG, "updateItemStatus " + mItemList.get(position).getDevice_name() + " offline disable");
        }
        notifyItemChanged(position);
    }

    /**
     * Sets the upgrade phase and redraws every row at once, since all rows read that phase.
     */
    public void updateItems(int mCurOtaStatus) {
        ByLog.d(TAG, "updateItems");
        mUpdateStatus = mCurOtaStatus;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_upgrade_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Quietly skips binding when no data is set, the position is out of range or the entry is
        // null, leaving whatever the recycled view showed.
        if (mItemList == null) {
            return;
        }
        if (position < 0 || position >= mItemList.size()) {
            return;
        }
        if (mItemList.get(position) == null) {
            return;
        }

        HouseUpgradeDeviceListBean.DataBean.DeviceListBean item = mItemList.get(position);
        boolean isShowOfflineFlag = false;
        int otaStatus = item.getOta_state();
        // Every branch below sets the check icon and the enabled state, so a recycled row never
        // keeps the previous item's look. Only selected rows go through the phase-specific
        // branches.
        if (mDevicesStatusList.get(position) == 1) { //如果选中状态
            if (mUpdateStatus == 0) { //未开始升级状态
                holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                holder.tvCurrentVersion.setTextColor(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
                setEnableStatus(holder);
                if (item.getCurr_version().isEmpty()) {
                    holder.tvCurrentVersion.setText("——");
                } else {
                    holder.tvCurrentVersion.setText(item.getCurr_version());
                }
            } else if (mUpdateStatus == 1) { //升级中
                holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                setEnableStatus(holder);
                if (otaStatus == 0) {
                    holder.tvCurrentVersion.setTextColor(
                            ContextCompat.getColor(holder.itemView.getContext(), R.color.status_gray));
                    holder.tvCurrentVersion.setText("等待升级");
                } else if (otaStatus == 1) {
                    holder.tvCurrentVersion.setTextColor(
                            ContextCompat.getColor(holder.itemView.getContext(), R.color.sample_deploy));
                    holder.tvCurrentVersion.setText("升级中...");
                } else if (otaStatus == 2) {
                    holder.tvCurrentVersion.setTextColor(
                            ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
                    holder.tvCurrentVersion.setText("升级完成");
                } else {
                    //蓝牙新增 连接中、连接失败、不支持升级
                    if (mIsBleMode) {
                        if (otaStatus == 4) {
                            holder.tvCurrentVersion.setTextColor(
                                    ContextCompat.getColor(holder.itemView.getContext(), R.color.sample_deploy));
                            holder.tvCurrentVersion.setText("连接中...");
                        } else if (otaStatus == 5) {
                            holder.tvCurrentVersion.setTextColor(
                                    ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                            holder.tvCurrentVersion.setText("连接失败");
                        } else if (otaStatus == 6) {
                            holder.tvCurrentVersion.setTextColor(
                                    ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                            holder.tvCurrentVersion.setText("不支持升级");
                        } else {
                            holder.tvCurrentVersion.setTextColor(
                                    ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                            holder.tvCurrentVersion.setText("升级失败");
                        }
                    } else {
                        holder.tvCurrentVersion.setTextColor(
                                ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                        holder.tvCurrentVersion.setText("升级失败");
                    }
                }
            } else {
                //升级结束状态
                if (otaStatus == 2) { //升级完成
                    setDisableStatus(holder, true);
                    holder.tvCurrentVersion.setTextColor(
                            ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
                    holder.tvCurrentVersion.setText("升级完成");
                } else if (!mIsBleMode) { //升级失败
                    // Over Wi-Fi a failed row stays selectable only while the device is online, so
                    // it can be retried; offline rows are greyed and labelled offline.
                    if (item.isOnline()) {
                        holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                        setEnableStatus(holder);
                    } else {
                        setDisableStatus(holder, false);
                        isShowOfflineFlag = true;
                    }
                    holder.tvCurrentVersion.setTextColor(
                            ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                    holder.tvCurrentVersion.setText("升级失败");
                } else { //蓝牙新增 连接中、连接失败、不支持升级
                    // Over BLE the finished phase keeps failed rows enabled and reports ota_state
                    // 5 and 6 specifically; waiting or still-connecting states fall through to
                    // failed.
                    holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                    setEnableStatus(holder);
                    if (otaStatus == 5) {
                        holder.tvCurrentVersion.setTextColor(
                                ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                        holder.tvCurrentVersion.setText("连接失败");
                    } else if (otaStatus == 6) {
                        holder.tvCurrentVersion.setTextColor(
                                ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                        holder.tvCurrentVersion.setText("不支持升级");
                    } else {
                        //未开始升级、连接中 恢复为升级失败
                        holder.tvCurrentVersion.setTextColor(
                                ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                        holder.tvCurrentVersion.setText("升级失败");
                    }
                }
            }
        } else if (!item.isOnline()) {
            isShowOfflineFlag = true;
            setDisableStatus(holder, false);
            if (item.getCurr_version().isEmpty()) {
                holder.tvCurrentVersion.setText("——");
            } else {
                if (item.isIs_latest()) {
                    holder.tvCurrentVersion.setText("已是最新");
                } else {
                    holder.tvCurrentVersion.setText(item.getCurr_version());
                }
            }
        } else {
            if (item.isIs_latest()) {
                // An online device already on the latest version is greyed out too, so it cannot
                // be selected for an upgrade.
                setDisableStatus(holder, false);
                if (item.getCurr_version().isEmpty()) {
                    holder.tvCurrentVersion.setText("——");
                } else {
                    holder.tvCurrentVersion.setText("已是最新");
                }
            } else {
                // Online devices that need an upgrade but are unselected get the empty white
                // checkbox and normal text.
                holder.ivCheck.setImageResource(R.drawable.cb_white_normal);
                setEnableStatus(holder);
                holder.tvCurrentVersion.setTextColor(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
                if (item.getCurr_version().isEmpty()) {
                    holder.tvCurrentVersion.setText("——");
                } else {
                    holder.tvCurrentVersion.setText(item.getCurr_version());
                }
            }
        }
        // The offline prefix is set only by the branches that also disable the row, so the name
        // matches the greyed look.
        if (isShowOfflineFlag) {
            holder.tvDeviceName.setText("(离线)" + item.getDevice_name());
        } else {
            holder.tvDeviceName.setText(item.getDevice_name());
        }
        if (item.getLatest_version().isEmpty()) {
            holder.tvLatestVersion.setText("——");
        } else {
            holder.tvLatestVersion.setText(item.getLatest_version());
        }
        ByLog.d(TAG,
                "onBindViewHolder position:" + position + ",otaStatus:" + otaStatus + ",name:" + item.getDevice_name());
        // Disabled rows do not deliver clicks, because Android skips click handling on disabled
        // views. This listener therefore fires only for enabled rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getBindingAdapterPosition is negative once the row has been removed from the
                // adapter, so a late click on it is ignored.
                if (holder.getBindingAdapterPosition() < 0) {
                    return;
                }
                ByLog.d(TAG, "onClick position:" + holder.getBindingAdapterPosition());
                // While an upgrade is running, clicks only raise a toast asking the user to wait,
                // so the selection cannot change mid-upgrade.
                if (mUpdateStatus == 1) {
                    ByLog.d(TAG, "onClick ignore");
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                    return;
                }
                if (mListener != null) {
                    mListener.onItemClick(holder.itemView, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    /**
     * Greys out a row: gray check icon, disabled item view, non-bold text in a fixed hex colour
     * and the background-colour resource. isUpgradeDone keeps the current version text green
     * instead of gray.
     */
    private void setDisableStatus(@NonNull final ViewHolder holder, boolean isUpgradeDone) {
        holder.ivCheck.setImageResource(R.drawable.select_all_gray);
        holder.itemView.setEnabled(false);
        holder.tvDeviceName.setTextColor(Color.parseColor("#979797"));
        setTextBold(holder.tvDeviceName, false);
        if (isUpgradeDone) {
            holder.tvCurrentVersion.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
        } else {
            holder.tvCurrentVersion.setTextColor(Color.parseColor("#979797"));
        }
        setTextBold(holder.tvCurrentVersion, false);
        holder.tvLatestVersion.setTextColor(Color.parseColor("#979797"));
        setTextBold(holder.tvLatestVersion, false);
        holder.itemView.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.background_color));
    }

    /**
     * Resets a row to the normal selectable look. It leaves the current version colour alone, so
     * each caller sets that colour itself for its state.
     */
    private void setEnableStatus(@NonNull final ViewHolder holder) {
        holder.itemView.setEnabled(true);
        holder.tvDeviceName.setTextColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvDeviceName, true);
        setTextBold(holder.tvCurrentVersion, true);
        holder.tvLatestVersion.setTextColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvLatestVersion, true);
        holder.itemView.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
    }

    /**
     * Bold is faked through the TextView's Paint rather than a typeface change; a null view or
     * paint is skipped and any exception is only printed.
     */
    private void setTextBold(TextView textView, boolean isBold) {
        if (textView != null) {
            try {
                Paint paint = textView.getPaint();
                if (paint != null) paint.setFakeBoldText(isBold);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports no rows until setData has supplied a list.
        return mItemList == null ? 0 : mItemList.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_check_icon)
        ImageView ivCheck;//选中
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;//设备名
        @BindView(R.id.tv_current_version)
        TextView tvCurrentVersion;//当前固件版本号
        @BindView(R.id.tv_latest_version)
        TextView tvLatestVersion;//最新固件版本号

        public ViewHolder(View view) {
            super(view);
            // The Unbinder returned here is not kept, so the fields stay bound for the holder's
            // whole life.
            ButterKnife.bind(this, view);
        }
    }
}
