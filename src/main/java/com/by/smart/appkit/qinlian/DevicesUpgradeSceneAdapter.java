/*
 * Drives a RecyclerView list of devices that a scene is pushed to one selected device at a time,
 * and shows per-row progress. setData fills the rows and a parallel selection list (0 unselected,
 * 1 selected, -1 not selectable, -2 finished); clicks and updateAllCheckStatus toggle rows between
 * 0 and 1. A caller then calls startToUpgrade to point mCurrentIndex at the first selected row,
 * reports progress through updateSceneStatus, advances with pollingNextDevice, and moves the whole
 * list between phases with setUpdateStatus. Each device's scene status packs a progress code in
 * bits 4–7 and the device's own scene state in bits 0–3, and onBindViewHolder decodes these per
 * phase.
 */
package com.by.smart.appkit.qinlian;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetDevicesSceneStatusResponse;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DevicesUpgradeSceneAdapter extends RecyclerView.Adapter<DevicesUpgradeSceneAdapter.DeviceUpgradeViewHolder> {
    private static final String TAG = "DevicesUpgradeSceneAdapter";
    /**
     * Rows shown, with undone devices first and other devices after them, in the order setData
     * receives them. The list is null until the first setData, and getItemCount treats null as
     * empty.
     */
    private List<GetDevicesSceneStatusResponse.DataBean.QlSceneUpgradeDeviceBean> mItemList;
    /**
     * Selection state per row, kept index-aligned with mItemList: 0 unselected, 1 selected, -1
     * other device that can't be selected, -2 scene sent successfully. Only setData changes its
     * length.
     */
    private List<Integer> mDeviceStatusList = new ArrayList<>();
    /**
     * List-wide phase: 0 while selecting, 1 while sending, and any other value while showing final
     * results. A row click turns 2 back into 0.
     */
    private int mUpdateStatus = 0;
    /**
     * Row of the device currently being sent to, with -1 meaning none. startToUpgrade sets it and
     * pollingNextDevice advances it; setData does not reset it.
     */
    private int mCurrentIndex = -1;
    /**
     * Bits 4–7 of a scene status hold the sending progress code; masking and then shifting right
     * by INPUT_SHIFT gives 0–15, so 0x31 gives 3.
     */
    private static final int INPUT_MASK = 0xF0;
    private static final int INPUT_SHIFT = 4;
    /**
     * Bits 0–3 keep the device's own scene state, so 0x31 & STATUS_MASK gives 1.
     */
    private static final int STATUS_MASK = 0x00F;

    public DevicesUpgradeSceneAdapter() {
    }

    /**
     * Greys out a finished or non-selectable row and disables its item view, so the view no longer
     * delivers clicks. When success is true, the progress text turns green instead of grey.
     */
    private void setDisableStatus(@NonNull DeviceUpgradeViewHolder holder, boolean success) {
        holder.ivCheck.setImageResource(R.drawable.select_all_gray);
        holder.itemView.setEnabled(false);
        holder.tvDeviceName.setTextColor(Color.parseColor("#979797"));
        setTextBold(holder.tvDeviceName, false);
        if (success) {
            holder.tvSceneProgress.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
        } else {
            holder.tvSceneProgress.setTextColor(Color.parseColor("#979797"));
        }
        setTextBold(holder.tvSceneProgress, false);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.background_color));
    }

    /**
     * Restores the normal look for a selectable row. The check icon is left to the caller, which
     * sets it for each selection state.
     */
    private void setEnableStatus(@NonNull DeviceUpgradeViewHolder holder) {
        holder.itemView.setEnabled(true);
        holder.tvDeviceName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvDeviceName, true);
        setTextBold(holder.tvSceneProgress, true);
        holder.tvSceneProgress.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvSceneProgress, true);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
    }

    /**
     * Bolds text through the paint's fake-bold flag rather than a typeface; an exception here is
     * printed instead of stopping the bind.
     */
    private void setTextBold(TextView tv, boolean bold) {
        try {
            if (tv != null) {
                Paint tp = tv.getPaint();
                if (tp != null) {
                    tp.setFakeBoldText(bold);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * 获取要下发场景的设备信息
     *
     * @return mCurrentIndex的值,触发场景的设备的mQlSceneUpgradeDeviceBean
     */
    public GetDevicesSceneStatusResponse.DataBean.QlSceneUpgradeDeviceBean getCurrentDeviceInfo() {
        // Precondition: mCurrentIndex points at a row, which means startToUpgrade found a selected
        // one. At -1 the list lookup throws IndexOutOfBoundsException.
        return mItemList.get(mCurrentIndex);
    }

    /**
     * 要下发场景的设备的index
     *
     * @return int
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Counts only rows in state 1. Finished (-2) rows are not counted, so the total shrinks as
     * setUpdateStatus records results.
     */
    public int getTotalChooseSize() {
        int totalSize = 0;
        for (int i = 0; i < mDeviceStatusList.size(); i++) {
            if (mDeviceStatusList.get(i) == 1) {
                totalSize++;
            }
        }
        return totalSize;
    }

    /**
     * 轮询下一个要下发的设备
     */
    public void pollingNextDevice() {
        // Scans forward from the row after mCurrentIndex for the next selected row, starting at
        // row 0 when the index is -1. If the current row is already the last, or no selected row
        // follows, the index stays unchanged, so a caller detects the end by getting the same
        // index back. Example: with states [1,0,1,-1] and index 0, the index moves to 2; a second
        // call checks row 3, finds -1 and leaves the index at 2.
        if (mCurrentIndex < mDeviceStatusList.size()) {
            if (mCurrentIndex == mDeviceStatusList.size() - 1) {
                return;
            }
            for (int i = mCurrentIndex + 1; i < mDeviceStatusList.size(); i++) {
                if (mDeviceStatusList.get(i) == 1) {
                    mCurrentIndex = i;
                    break;
                }
            }
        }
        ByLog.d(TAG, "pollingNextDevice mCurrentIndex:" + mCurrentIndex);
    }

    /**
     * 设置适配器数据
     *
     * @param data 数据
     */
    public void setData(GetDevicesSceneStatusResponse.DataBean data) {
        // Loading new data returns the list to the selecting phase; mCurrentIndex keeps its old
        // value until startToUpgrade runs.
        mUpdateStatus = 0;
        if (mItemList == null) {
            mItemList = new ArrayList<>();
        } else {
            mItemList.clear();
        }
        if (!mDeviceStatusList.isEmpty()) {
            mDeviceStatusList.clear();
        }
        // Undone devices come first and start unselected (0). The loop can use mItemList.size()
        // because the list was just cleared, so at this point it holds only the undone devices.
        if (data.getUndone_device() != null && !data.getUndone_device().isEmpty()) {
            mItemList.addAll(data.getUndone_device());
            for (int i = 0; i < mItemList.size(); i++) {
                mDeviceStatusList.add(0);
            }
        }
        // Other devices follow as -1 rows, which startToUpgrade, updateAllCheckStatus and clicks
        // all skip.
        if (data.getOther_device() != null && !data.getOther_device().isEmpty()) {
            mItemList.addAll(data.getOther_device());
            for (int i = 0; i < data.getOther_device().size(); i++) {
                mDeviceStatusList.add(-1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 更新下发状态
     *
     * @param updateStatus updateStatus
     */
    public void setUpdateStatus(int updateStatus) {
        ByLog.d(TAG, "setUpdateStatus updateStatus:" + updateStatus);
        mUpdateStatus = updateStatus;
        // On entering the sending phase, every row, selected or not, whose progress is neither 0
        // nor 4 has its whole status replaced by 2. Its progress bits then read 0 and its scene
        // bits read 2, so 0x61 becomes 0x02 and is drawn with "--" and the error icon.
        if (updateStatus == 1) {
            for (int i = 0; i < mItemList.size(); i++) {
                int sceneResult = (mItemList.get(i).getDevice_scene_status() & INPUT_MASK) >>> INPUT_SHIFT;
                if (sceneResult != 0 && sceneResult != 4) {
                    mItemList.get(i).setDevice_scene_status(2);
                }
            }
        } else if (updateStatus != 0) {
            // Final results: every selected row with progress 4 is marked done, bound or not.
            for (int i = 0; i < mItemList.size(); i++) {
                // For example, status 0x41 gives (0x41 & 0xF0) >>> 4 = 4, so that row turns from 1
                // into -2 and from then on is drawn by the finished branch.
                int sceneResult = (mItemList.get(i).getDevice_scene_status() & INPUT_MASK) >>> INPUT_SHIFT;
                if (sceneResult == 4 && mDeviceStatusList.get(i) == 1) {
                    mDeviceStatusList.set(i, -2);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 开始下发场景,定位到第一个选中的设备
     */
    public void startToUpgrade() {
        ByLog.d(TAG, "startToUpgrade mUpdateStatus:" + mUpdateStatus);
        // The index is reset to -1 first, so that when no row is selected it stays at -1, a value
        // getCurrentDeviceInfo can't accept.
        mCurrentIndex = -1;
        for (int i = 0; i < mDeviceStatusList.size(); i++) {
            if (mDeviceStatusList.get(i) == 1) {
                mCurrentIndex = i;
                break;
            }
        }
    }

    /**
     * 全选、全不选
     *
     * @param status true全选，false全不选
     */
    public void updateAllCheckStatus(boolean status) {
        ByLog.d(TAG, "updateAllCheckStatus status:" + status);
        mUpdateStatus = 0;
        for (int i = 0; i < mDeviceStatusList.size(); i++) {
            // Only rows in state 0 or 1 change; other devices (-1) and finished rows (-2) keep
            // their state. Setting mUpdateStatus to 0 above also drops any sending or result
            // display.
            if (mDeviceStatusList.get(i) > -1) {
                if (status) {
                    mDeviceStatusList.set(i, 1);
                } else {
                    mDeviceStatusList.set(i, 0);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateSceneStatus(int sceneStatus) {
        // Ignored when no device is current, either before startToUpgrade or when setData has
        // shrunk the list below the old index.
        if (mCurrentIndex < 0 || mCurrentIndex >= mItemList.size()) {
            return;
        }
        //高4位写入下发进度，低4位保留原有场景状态
        int newStatus = (sceneStatus << INPUT_SHIFT & INPUT_MASK) | (mItemList.get(mCurrentIndex).getDevice_scene_status() & STATUS_MASK);
        ByLog.d(TAG, String.format("updateSceneStatus - newStatus: 0x%02X", newStatus));
        mItemList.get(mCurrentIndex).setDevice_scene_status(newStatus);
        // Only the current row is redrawn.
        notifyItemChanged(mCurrentIndex);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceUpgradeViewHolder holder, int position) {
        if (mItemList == null) {
            return;
        }
        if (mItemList.get(position) == null) {
            return;
        }
        GetDevicesSceneStatusResponse.DataBean.QlSceneUpgradeDeviceBean item = mItemList.get(position);
        int deviceStatus = item.getDevice_status();
        int sceneStatus = item.getDevice_scene_status();
        // The row's selection state, not the item, picks the branch below, and the click listener
        // compares against this same captured value.
        int selectStatus = mDeviceStatusList.get(position);
        // Finished rows always show success and stay disabled, whatever the phase.
        if (selectStatus == -2) {
            //下发全部完成
            holder.tvDeviceName.setText((item.getDevice_name()));
            holder.tvSceneProgress.setText("下发成功");
            holder.ivSceneStatus.setVisibility(View.VISIBLE);
            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_success);
            setDisableStatus(holder, true);
        } else if (selectStatus == -1) {
            // Other devices: device_status 0 is shown as unpaired with no icon, and any other
            // value gets the success icon. Both cases are greyed out and disabled.
            holder.tvSceneProgress.setText("--");
            if (deviceStatus == 0) {
                //未配对
                holder.tvDeviceName.setText("(未配对)" + item.getDevice_name());
                holder.ivSceneStatus.setVisibility(View.INVISIBLE);
            } else {
                holder.tvDeviceName.setText((item.getDevice_name()));
                holder.ivSceneStatus.setVisibility(View.VISIBLE);
                holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_success);
            }
            setDisableStatus(holder, false);
        } else if (selectStatus == 1) {
            // Selected row: how it is drawn depends on the phase in mUpdateStatus.
            holder.ivCheck.setImageResource(R.drawable.select_item_blue);
            holder.tvDeviceName.setText((item.getDevice_name()));
            setEnableStatus(holder);
            holder.ivSceneStatus.setVisibility(View.VISIBLE);
            if (mUpdateStatus == 0) {
                // Selecting phase: with no progress bits, the whole value is the scene state (0
                // original, 1 success, anything else error), while any progress code shows the
                // error icon. For example, 0x01 shows success and 0x11 shows error.
                holder.tvSceneProgress.setText("--");
                int inputCode = sceneStatus & INPUT_MASK;
                if (inputCode >>> INPUT_SHIFT == 0) {
                    if (sceneStatus == 0) {
                        holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_original);
                    } else if (sceneStatus == 1) {
                        holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_success);
                    } else {
                        holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                    }
                } else {
                    holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                }
            } else if (mUpdateStatus == 1) {
                // Sending phase: the progress code picks the text (connecting, connection failed,
                // sending, sent, partial failure, failed). Until a result exists, the icon only
                // reflects whether the device's own scene state is 0.
                int sceneCode = sceneStatus & STATUS_MASK;
                switch ((sceneStatus & INPUT_MASK) >>> INPUT_SHIFT) {
                    case 0:
                        holder.tvSceneProgress.setText("--");
                        //只显示场景的执行情况
                        if (sceneCode == 0) {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_original);
                        } else {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                        }
                        break;
                    case 1:
                        holder.tvSceneProgress.setText("连接中");
                        //只显示场景的执行情况
                        if (sceneCode == 0) {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_original);
                        } else {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                        }
                        break;
                    case 2:
                        //连接失败
                        holder.tvSceneProgress.setText("连接失败");
                        holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                        break;
                    case 3:
                        //只显示场景的执行情况
                        holder.tvSceneProgress.setText("下发中");
                        if (sceneCode == 0) {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_original);
                        } else {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                        }
                        break;
                    case 4:
                        //下发完成
                        holder.tvSceneProgress.setText("下发成功");
                        holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_success);
                        break;
                    case 5:
                        //部分成功
                        holder.tvSceneProgress.setText("部分失败");
                        holder.ivSceneStatus.setImageResource(R.drawable.update_execute);
                        break;
                    case 6:
                        //下发失败
                        holder.tvSceneProgress.setText("下发失败");
                        holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                        break;
                    default:
                        holder.tvSceneProgress.setText("--");
                        //只显示场景的执行情况
                        if (sceneCode == 0) {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_original);
                        } else {
                            holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                        }
                }
            } else {
                // Result phase: progress 2 means connection failed, 4 success and 5 partial
                // failure; anything else, including 0, shows as failed.
                int sceneResult = (sceneStatus & INPUT_MASK) >>> INPUT_SHIFT;
                if (sceneResult == 2) {
                    //连接失败
                    holder.tvSceneProgress.setText("连接失败");
                    holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                } else if (sceneResult == 4) {
                    //下发成功
                    setDisableStatus(holder, true);
                    // The row was restyled as finished just above, which overrides the earlier
                    // setEnableStatus. It is stored as -2 just below without a notify, so only
                    // later binds use the finished branch.
                    holder.tvSceneProgress.setText("下发成功");
                    holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_success);
                    //完成更新状态
                    mDeviceStatusList.set(position, -2);
                } else if (sceneResult == 5) {
                    //部分成功
                    holder.tvSceneProgress.setText("下发部分失败");
                    holder.ivSceneStatus.setImageResource(R.drawable.update_execute);
                } else {
                    holder.tvSceneProgress.setText("下发失败");
                    holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                }
            }
        } else {
            // Unselected row: it uses the same scene-only icon rule as the selecting phase
            // whatever mUpdateStatus is, and stays enabled so it can be clicked.
            holder.ivCheck.setImageResource(R.drawable.cb_white_normal);
            holder.tvDeviceName.setText((item.getDevice_name()));
            holder.tvSceneProgress.setText("--");
            holder.ivSceneStatus.setVisibility(View.VISIBLE);
            int inputCode = sceneStatus & INPUT_MASK;
            if (inputCode >>> INPUT_SHIFT == 0) {
                if (sceneStatus == 0) {
                    holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_original);
                } else if (sceneStatus == 1) {
                    holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_success);
                } else {
                    holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                }
                setEnableStatus(holder);
            } else {
                holder.ivSceneStatus.setImageResource(R.drawable.qing_scene_error);
                setEnableStatus(holder);
            }
        }

        // A new listener is created on every bind. It compares the selectStatus captured at bind
        // time but writes at the holder's current adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows in state 0 or 1 toggle; -1 and -2 rows ignore clicks.
                if (selectStatus > -1) {
                    // Selection is locked while sending. After results (2), a click returns the
                    // list to the selecting phase, though only the clicked row is redrawn at once.
                    if (mUpdateStatus == 1) {
                        MyToastUtils.showCustomToast("下发中请勿进行其他操作", 3, Toast.LENGTH_LONG);
                        return;
                    }
                    if (mUpdateStatus == 2) {
                        mUpdateStatus = 0;
                    }
                    int aPosition = holder.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) when the holder is no longer
                    // tied to a row, such as during a pending layout or after removal.
                    if (aPosition < 0) {
                        return;
                    }
                    ByLog.d(TAG, "onClick aPosition:" + aPosition);
                    if (selectStatus == 1) {
                        //选中->取消
                        mDeviceStatusList.set(aPosition, 0);
                    } else {
                        mDeviceStatusList.set(aPosition, 1);
                    }
                    notifyItemChanged(aPosition);
                }
            }
        });
    }

    @NonNull
    @Override
    public DeviceUpgradeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_upgrade_scenes_item, parent, false);
        return new DeviceUpgradeViewHolder(view);
    }

    /**
     * Holds the four row views. ButterKnife.bind fills the annotated fields through the matching
     * binding class, so each id must exist in the item layout or binding throws.
     */
    public static class DeviceUpgradeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_check_icon)
        ImageView ivCheck;
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.tv_scene_progress)
        TextView tvSceneProgress;
        @BindView(R.id.iv_scene_status)
        ImageView ivSceneStatus;

        public DeviceUpgradeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }
}
