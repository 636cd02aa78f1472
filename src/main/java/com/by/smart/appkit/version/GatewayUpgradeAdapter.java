/*
 * Shows one row per gateway in a RecyclerView, with its name, its current version or upgrade
 * progress, and its latest version, and reports row clicks to a listener. setData installs the
 * list and resets both the per-row clicked flags and the adapter-wide upgrade stage. A click marks
 * its row as clicked. Callers can reorder rows with moveOtaItem and change the stage with
 * setUpdateStatus or updateOneItem. onBindViewHolder picks each row's look from its clicked flag,
 * the stage, and the bean's online, latest and OTA fields, so mItemList and mGwStatusList must
 * stay matched index for index.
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
import com.by.smart.appkit.bean.HouseUpgradeDeviceListBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GatewayUpgradeAdapter extends RecyclerView.Adapter<GatewayUpgradeAdapter.ViewHolder> {

    private static final String TAG = "GatewayUpgradeAdapter";

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_check_icon)
        ImageView ivCheck;
        @BindView(R.id.tv_gw_name)
        TextView tvGwName;
        @BindView(R.id.tv_current_version)
        TextView tvCurrentVersion;
        @BindView(R.id.tv_latest_version)
        TextView tvLatestVersion;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // 0: before upgrade, 1: upgrading, other: upgrade finished
    private int mUpdateStatus = 0;
    // per-item status: 0 default, 1 clicked
    private List<Integer> mGwStatusList = new ArrayList<>();

    /**
     * Held by reference, not copied, so moveOtaItem reorders the caller's own list. It is null
     * until setData, and getItemCount treats null as empty.
     */
    private List<HouseUpgradeDeviceListBean.DataBean.DeviceListBean> mItemList;
    private ByOnItemClickListener mListener;

    /**
     * The context is not kept; row views take theirs from holder.itemView.
     */
    public GatewayUpgradeAdapter(Context context) {
        ByLog.d(TAG, "GatewayUpgradeAdapter");
    }

    /**
     * Greys out a row and disables its item view; with isUpgradeDone the current-version text
     * turns green instead of grey. The text itself is not set here, so each caller writes it
     * afterwards.
     */
    private void setDisableStatus(@NonNull ViewHolder holder, boolean isUpgradeDone) {
        holder.ivCheck.setImageResource(R.drawable.update_gray);
        holder.itemView.setEnabled(false);
        holder.tvGwName.setTextColor(Color.parseColor("#979797"));
        setTextBold(holder.tvGwName, false);

        if (isUpgradeDone) {
            holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
        } else {
            holder.tvCurrentVersion.setTextColor(Color.parseColor("#979797"));
        }
        setTextBold(holder.tvCurrentVersion, false);

        holder.tvLatestVersion.setTextColor(Color.parseColor("#979797"));
        setTextBold(holder.tvLatestVersion,false);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.background_color));
    }

    /**
     * Restores the active look but leaves the check icon and the current-version colour alone, so
     * every caller sets those itself; otherwise a recycled holder would keep the values of the row
     * it showed before.
     */
    private void setEnableStatus(@NonNull ViewHolder holder) {
        holder.itemView.setEnabled(true);
        holder.tvGwName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvGwName,true);
        setTextBold(holder.tvCurrentVersion,true);

        holder.tvLatestVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
        setTextBold(holder.tvLatestVersion,true);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
    }

    /**
     * Uses the Paint's fake-bold flag instead of a bold typeface, so the font stays the same; null
     * views or paints are skipped.
     */
    private void setTextBold(TextView textView, boolean isBold) {
        if (textView == null) {
            return;
        }

        try {
            Paint textPaint = textView.getPaint();
            if (textPaint == null) {
                return;
            }
            textPaint.setFakeBoldText(isBold);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public int getUpdateStatus() {
        return mUpdateStatus;
    }

    /**
     * The item is appended before it is removed, so get(position) still reads the original. With 4
     * items and position 1, the list grows to 5, index 1 is removed, and the item ends at index 3,
     * which is size() - 1. The item's clicked flag in mGwStatusList moves the same way.
     */
    public void moveOtaItem(int position) {
        mItemList.add(mItemList.get(position));
        mItemList.remove(position);
        mGwStatusList.add(mGwStatusList.get(position));
        mGwStatusList.remove(position);
        // Reports a single move to the last index so RecyclerView moves the row instead of
        // rebinding the whole list.
        notifyItemMoved(position, mItemList.size() - 1);
    }

    public void setData(List<HouseUpgradeDeviceListBean.DataBean.DeviceListBean> itemList) {
        mItemList = itemList;

        // Flags are rebuilt with one 0 (not clicked) per item, so they line up with mItemList by
        // index; an empty list leaves both empty.
        if (!mGwStatusList.isEmpty()) {
            mGwStatusList.clear();
        }

        for (int i = 0; i < mItemList.size(); i++) {
            mGwStatusList.add(0);
        }

        // A new list also puts the stage back to before-upgrade, so results from an earlier
        // upgrade are not applied to it.
        mUpdateStatus = 0;
        notifyDataSetChanged();
    }

    public void setItemListener(ByOnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the stage; rows show it when they are next bound, so a separate notify is needed
     * to redraw them.
     */
    public void setUpdateStatus(int updateStatus) {
        ByLog.d(TAG, "setUpdateStatus updateStatus:" + updateStatus);
        mUpdateStatus = updateStatus;
    }

    /**
     * The stage is adapter-wide but only this row is redrawn; other rows keep their earlier look
     * until they are rebound.
     */
    public void updateOneItem(int position, int updateStatus) {
        ByLog.d(TAG, "updateOneItem position:" + position);
        mUpdateStatus = updateStatus;
        notifyItemChanged(position);
    }


    /**
     * Works on two levels: a row not yet clicked is drawn only from its online and is_latest
     * fields, while a clicked row is drawn from the stage. For example, a clicked online row with
     * stage 2 and ota_state 3 gets the enabled look with red failure text; the same row offline
     * also gets the disabled look and the offline name prefix.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mItemList == null) {
            return;
        }

        if (mItemList.get(position) == null) {
            return;
        }

        ByLog.d(TAG, "onBindViewHolder position:" + position);
        HouseUpgradeDeviceListBean.DataBean.DeviceListBean bean = mItemList.get(position);

        boolean isShowOffline = false;
        // item not clicked yet
        if (mGwStatusList.get(position) == 0) {
            // An unclicked online row already at the latest version is disabled; one with an
            // update pending is enabled with the blue icon.
            if (bean.isOnline()) {
                if (bean.isIs_latest()) {
                    setDisableStatus(holder, false);

                    if (bean.getCurr_version().isEmpty()) {
                        holder.tvCurrentVersion.setText("——");
                    } else {
                        holder.tvCurrentVersion.setText("已是最新");
                    }
                } else {
                    holder.ivCheck.setImageResource(R.drawable.update_blue);
                    setEnableStatus(holder);
                    // current version color
                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));

                    if (bean.getCurr_version().isEmpty()) {
                        holder.tvCurrentVersion.setText("——");
                    } else {
                        holder.tvCurrentVersion.setText(bean.getCurr_version());
                    }
                }
            } else {
                // Offline rows are disabled whatever their version, and isShowOffline adds the
                // prefix to the name further down.
                setDisableStatus(holder, false);
                isShowOffline = true;

                if (bean.getCurr_version().isEmpty()) {
                    holder.tvCurrentVersion.setText("——");
                } else {
                    if (bean.isIs_latest()) {
                        holder.tvCurrentVersion.setText("已是最新");
                    } else {
                        holder.tvCurrentVersion.setText(bean.getCurr_version());
                    }
                }
            }
        } else {
            // Every clicked row gets the blue icon; the branches below set only colours and text.
            holder.ivCheck.setImageResource(R.drawable.update_blue);

            // before request upgrade
            if (mUpdateStatus == 0) {
                setEnableStatus(holder);
                // current version color
                holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
                if (bean.getCurr_version().isEmpty()) {
                    holder.tvCurrentVersion.setText("——");
                } else {
                    holder.tvCurrentVersion.setText(bean.getCurr_version());
                }
            } else if (mUpdateStatus == 1) {
                // While upgrading, ota_state picks the text and colour: 0 waiting, 1 in progress,
                // 2 finished, any other value failed.
                int otaState = bean.getOta_state();
                setEnableStatus(holder);

                // get ota state during ota upgrading
                if (otaState == 0) {
                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_gray));
                    holder.tvCurrentVersion.setText("等待升级");
                } else if (otaState == 1) {
                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sample_deploy));
                    holder.tvCurrentVersion.setText("升级中...");
                } else if (otaState == 2) {
                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
                    holder.tvCurrentVersion.setText("升级完成");
                } else {
                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                    holder.tvCurrentVersion.setText("升级失败");
                }
            } else {
                // upgrade finished: ota state 2 means success
                if (bean.getOta_state() == 2) {
                    setDisableStatus(holder, true);
                    holder.tvCurrentVersion.setText("升级完成");
                } else {
                    if (!bean.isOnline()) {
                        setDisableStatus(holder, false);
                        isShowOffline = true;
                    } else {
                        setEnableStatus(holder);
                    }

                    holder.tvCurrentVersion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_red));
                    holder.tvCurrentVersion.setText("升级失败");
                }
            }
        }

        // device name
        if (isShowOffline) {
            holder.tvGwName.setText("(离线)" + bean.getDevice_name());
        } else {
            holder.tvGwName.setText(bean.getDevice_name());
        }

        if (bean.getLatest_version().isEmpty()) {
            holder.tvLatestVersion.setText("——");
        } else {
            holder.tvLatestVersion.setText(bean.getLatest_version());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind, because
                // moveOtaItem shifts rows without rebinding them. A negative value means the
                // holder has no adapter position, and the click is dropped.
                int lastPosition = holder.getBindingAdapterPosition();
                ByLog.d(TAG, "onClick position:" + lastPosition);
                if (lastPosition < 0) {
                    return;
                }

                // While the stage is 1, clicks are refused with a toast and no flag changes.
                if (mUpdateStatus == 1) {
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作" , 3, 1);
                    return;
                }
                // Setting the flag does not notify, so the row keeps its old look until it is
                // rebound; the flag stays 1 until setData resets it.
                mGwStatusList.set(lastPosition, 1);

                if (mListener != null) {
                    mListener.onItemClick(view, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself, while passing
        // parent still applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gw_upgrade_item, parent, false);
        return new ViewHolder(view);
    }
}
