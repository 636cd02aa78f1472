/*
 * Renders a list of devices for firmware upgrade, one row per device, and turns row taps into
 * selection changes. Each row's look comes from three things: its own entry in a selection-flag
 * list kept index-aligned with the items, an adapter-wide phase (0 before upgrade, 1 while
 * upgrading, 2 after), and the device's online, latest-version and ota_state values. setData must
 * run first, since it sizes the flag list to the items. updateItemStatus and updateAllCheckStatus
 * then change the flags, while updateItems and setUpdateStatus change the phase. Taps reach the
 * listener except during phase 1.
 */
package com.by.smart.appkit.version;

import android.content.Context;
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
import com.by.smart.appkit.bean.ProjectUpgradeDeviceListBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectDeviceUpgradeAdapter extends RecyclerView.Adapter<ProjectDeviceUpgradeAdapter.ViewHolder> {
    /**
     * Null until setData; while null, getItemCount returns 0 and binding returns early.
     */
    private List<ProjectUpgradeDeviceListBean.DataBean.DeviceListBean> mItemList;
    private ByOnItemClickListener mListener;
    /**
     * One flag per row at the same index as mItemList: 1 means selected for upgrade, 0 means not.
     * getDeviceStatusList returns this same list object, so changes made through it affect the
     * next rebind.
     */
    private List<Integer> mDeviceStatusList = new ArrayList<>();
    /**
     * Phase shared by all rows, with values as in the setUpdateStatus javadoc; setData and
     * updateAllCheckStatus reset it to 0.
     */
    private int mUpdateStatus = 0;

    private static final String TAG = "ProjectDeviceUpgradeAdapter";

    public ProjectDeviceUpgradeAdapter(Context context) {
        ByLog.d(TAG, "ProjectDeviceUpgradeAdapter");
    }

    /**
     * Its fields are filled by ButterKnife.bind through
     * ProjectDeviceUpgradeAdapter$ViewHolder_ViewBinding, so every id below must exist in the row
     * layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_check_icon)
        ImageView ivCheck;

        @BindView(R.id.tv_room_no)
        TextView tvRoomNo;

        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;

        @BindView(R.id.tv_current_version)
        TextView tvCurrentVersion;

        @BindView(R.id.tv_latest_version)
        TextView tvLatestVersion;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public void setItemListener(ByOnItemClickListener itemListener) {
        this.mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the item layout's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_device_upgrade_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (null == mItemList) {
            return;
        }

        if (null == mItemList.get(position)) {
            return;
        }

        boolean isOffline = false;
        ProjectUpgradeDeviceListBean.DataBean.DeviceListBean itemData = mItemList.get(position);
        int ota_state = itemData.getOta_state();
        // Selected rows are drawn by phase. Example: flag 1 in phase 1 with ota_state 1 shows the
        // in-progress text in sample_deploy colour, and any ota_state other than 0, 1 or 2 falls
        // to the failure text. Holders are recycled, so each branch resets the icon, enabled state
        // and colours left over from a previous row.
        if (mDeviceStatusList.get(position) == 1) {
            switch (mUpdateStatus) {
                case 0:
                    // 待升级
                    holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                    setEnableStatus(holder);
                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));

                    if (itemData.getCurr_version().isEmpty()) {
                        holder.tvCurrentVersion.setText("——");
                    } else {
                        holder.tvCurrentVersion.setText(itemData.getCurr_version());
                    }
                    break;
                case 1:
                    // 升级中
                    holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                    setEnableStatus(holder);
                    if (ota_state == 0) {
                        // 待发升级
                        holder.tvCurrentVersion.setTextColor(Color.parseColor("#979797"));
                        holder.tvCurrentVersion.setText("等待升级");
                    } else if (ota_state == 1) {
                        // 升级中
                        holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sample_deploy));
                        holder.tvCurrentVersion.setText("升级中...");
                    } else if (ota_state == 2) {
                        // 升级成功
                        holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
                        holder.tvCurrentVersion.setText("升级完成");
                    } else {
                        // 升级失败
                        holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                        holder.tvCurrentVersion.setText("升级失败");
                    }
                    break;
                // Phase 2 and any unknown phase: a finished device is greyed and disabled but
                // keeps green version text; a failed device stays clickable only while online,
                // otherwise it is greyed and marked offline.
                case 2:
                default:
                    if (ota_state == 2) {
                        // 完成状态 恢复
                        holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                        setDisableStatus(holder, true);
                        holder.tvCurrentVersion.setText("升级完成");
                    } else {
                        // 失败状态 恢复
                        if (itemData.isOnline()) {
                            holder.ivCheck.setImageResource(R.drawable.select_item_blue);
                            setEnableStatus(holder);
                        } else {
                            setDisableStatus(holder, false);
                            isOffline = true;
                        }

                        // Runs after setDisableStatus, so this red overrides the grey that call
                        // set.
                        holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                        holder.tvCurrentVersion.setText("升级失败");
                    }
                    break;

            }
        } else {
            // Unselected rows: online and not latest gives a white unchecked box and a clickable
            // row; online and latest, or offline, gives a greyed, disabled row. An empty current
            // version always shows as a dash.
            if (itemData.isOnline()) {
                if (itemData.isIs_latest()) {
                    // 当前已是最新版本
                    setDisableStatus(holder, false);
                    if (itemData.getCurr_version().isEmpty()) {
                        holder.tvCurrentVersion.setText("——");
                    } else {
                        holder.tvCurrentVersion.setText("已是最新");
                    }
                } else {
                    // 可以升级
                    holder.ivCheck.setImageResource(R.drawable.cb_white_normal);
                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
                    setEnableStatus(holder);
                    if (itemData.getCurr_version().isEmpty()) {
                        holder.tvCurrentVersion.setText("——");
                    } else {
                        holder.tvCurrentVersion.setText(itemData.getCurr_version());
                    }
                }
            } else {
                // 离线 不可以升级
                setDisableStatus(holder, false);
                if (itemData.getCurr_version().isEmpty()) {
                    holder.tvCurrentVersion.setText("——");
                } else if (itemData.isIs_latest()) {
                    holder.tvCurrentVersion.setText("已是最新");
                } else {
                    holder.tvCurrentVersion.setText(itemData.getCurr_version());
                }

                isOffline = true;
            }

        }

        holder.tvRoomNo.setText(itemData.getHouse_name());
        // isOffline is set by both offline paths above, so only those rows get the prefix.
        if (isOffline) {
            holder.tvDeviceName.setText("(离线)" + itemData.getDevice_name());
        } else {
            holder.tvDeviceName.setText(itemData.getDevice_name());
        }
        if(itemData.getLatest_version().isEmpty()) {
            holder.tvLatestVersion.setText("——");
        } else {
            holder.tvLatestVersion.setText(itemData.getLatest_version());
        }

        // A fresh listener is set on every bind. It reads the position at click time through
        // getBindingAdapterPosition, because the bound position can go stale; a negative value
        // means the holder is no longer bound to this adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.getBindingAdapterPosition() < 0) {
                    return;
                }
                ByLog.d(TAG, "onClick position:" + holder.getBindingAdapterPosition());
                // While upgrading, taps are swallowed with a toast so that selections cannot
                // change mid-upgrade. Rows disabled by setDisableStatus get no clicks at all,
                // because a disabled view does not fire onClick.
                if (mUpdateStatus == 1) {
                    // 升级中无法操作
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
     * Greys and disables the whole row and drops fake bold. isUpdateOk true keeps the version text
     * green for a completed upgrade. Callers that need another version colour or icon set it after
     * this call.
     */
    private void setDisableStatus(@NonNull ViewHolder holder, boolean isUpdateOk) {
        holder.ivCheck.setImageResource(R.drawable.select_all_gray);
        holder.itemView.setEnabled(false);
        holder.tvRoomNo.setTextColor(Color.parseColor("#979797"));
        holder.tvDeviceName.setTextColor(Color.parseColor("#979797"));
        setTextBold(holder.tvDeviceName, false);
        if (isUpdateOk) {
            holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
        } else {
            holder.tvCurrentVersion.setTextColor(Color.parseColor("#979797"));
        }
        setTextBold(holder.tvCurrentVersion, false);
        holder.tvLatestVersion.setTextColor(Color.parseColor("#979797"));
        setTextBold(holder.tvLatestVersion, false);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.background_color));
    }

    /**
     * Mirrors setDisableStatus, but it leaves the check icon and the version text colour alone, so
     * every caller sets those itself.
     */
    private void setEnableStatus(@NonNull ViewHolder holder) {
        holder.itemView.setEnabled(true);
        holder.tvRoomNo.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        holder.tvDeviceName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvDeviceName, true);
        setTextBold(holder.tvCurrentVersion, true);
        holder.tvLatestVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvLatestVersion, true);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
    }

    /**
     * Uses Paint fake bold, not a typeface, so the current font is kept; any failure is printed
     * and ignored.
     */
    private void setTextBold(TextView tv, boolean isBold) {
        try {
            if (null != tv) {
                Paint paintDeviceName = tv.getPaint();
                if (null != paintDeviceName) {
                    paintDeviceName.setFakeBoldText(isBold);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * 0x00:init 0x01:begin update  0x02: update ok
     */
    public void setUpdateStatus(int updateStatus) {
        ByLog.d(TAG, "setUpdateStatus updateStatus:" + updateStatus);
        mUpdateStatus = updateStatus;
    }

    public int getUpdateStatus() {
        return mUpdateStatus;
    }

    /**
     * Resets the phase and rebuilds the flag list as zeros of the same length as the items. For
     * example, 3 devices give [0, 0, 0], then the whole list is redrawn.
     */
    public void setData(List<ProjectUpgradeDeviceListBean.DataBean.DeviceListBean> itemList) {
        mUpdateStatus = 0;
        this.mItemList = itemList;

        if (!mDeviceStatusList.isEmpty()) {
            mDeviceStatusList.clear();
        }
        for (int i = 0; i < mItemList.size(); i++) {
            mDeviceStatusList.add(0);
        }
        notifyDataSetChanged();
    }

    public void updateItemStatus(int position) {
        // Leaving phase 2 first returns to phase 0 and redraws every row, so finished rows go back
        // to their normal look before a new selection starts.
        if (mUpdateStatus == 2) {
            mUpdateStatus = 0;
            notifyDataSetChanged();
        }
        // A position at or past the end of the list is ignored. For an online device the flag
        // toggles, so 0 becomes 1 and a second tap gives 0; for an offline device it is forced to
        // 0.
        if ((null != mItemList) && mItemList.size() > position) {
            if (mItemList.get(position).isOnline()) {
                boolean isSelected = mDeviceStatusList.get(position) == 1;
                mDeviceStatusList.set(position, isSelected ? 0 : 1);
                ByLog.d(TAG, "updateItemStatus " + mItemList.get(position).getDevice_name() + " isSelected:" + mDeviceStatusList.get(position));
            } else {
                mDeviceStatusList.set(position, 0);
                ByLog.d(TAG, "updateItemStatus " + mItemList.get(position).getDevice_name() + " offline disable");
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Integer> getDeviceStatusList() {
        ByLog.d(TAG, "getDeviceStatusList");
        return mDeviceStatusList;
    }

    /**
     * Only redraws the row; no flag or phase changes.
     */
    public void updateOneItem(int position) {
        ByLog.d(TAG, "updateOneItem position:" + position);
        notifyItemChanged(position);
    }

    /**
     * Sets the phase and redraws every row. For example, updateItems(1) makes selected rows show
     * their per-device ota_state text.
     */
    public void updateItems(int updateStatus) {
        ByLog.d(TAG, "updateItems updateStatus:" + updateStatus);
        mUpdateStatus = updateStatus;
        notifyDataSetChanged();
    }

    /**
     * Bulk select or clear: online devices that are not on the latest version get 1 or 0 according
     * to isUpdateCheck. Online devices already on the latest version keep their current flag, and
     * offline devices are forced to 0. The loop runs over the flag list's size, which setData
     * keeps equal to the item count.
     */
    public void updateAllCheckStatus(boolean isUpdateCheck) {
        ByLog.d(TAG, "updateAllCheckStatus status:" + isUpdateCheck);
        mUpdateStatus = 0;

        for (int i = 0; i < mDeviceStatusList.size(); i++) {
            if (mItemList.get(i).isOnline()) {
                // 在线 可以升级
                if (!mItemList.get(i).isIs_latest()) {
                    if (isUpdateCheck) {
                        mDeviceStatusList.set(i, 1);
                    } else {
                        mDeviceStatusList.set(i, 0);
                    }
                }
            } else {
                // 离线 不可以升级
                mDeviceStatusList.set(i, 0);
            }

        }
        notifyDataSetChanged();

    }
}
