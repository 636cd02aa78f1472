/*
 * Turns a list of linkage patrol results into RecyclerView rows: one header row showing the room
 * name, followed by one numbered row for each non-null result. setData keeps the list, takes the
 * room name from its first entry and rebuilds mDisplayRows. getItemCount, getItemViewType and
 * onBindViewHolder all read mDisplayRows, so the rows must be rebuilt before the change is
 * announced. Type 0 pairs with HeaderViewHolder and any other type with the nested ViewHolder, in
 * both onCreateViewHolder and onBindViewHolder. A device row's look is chosen by its check_status,
 * and for statuses 0 and 2 also by its linkage_status.
 */
package com.by.smart.appkit.patrol;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseLightMapPatrolResultBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

public class LightMapPatrolDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "LightMapPatrolDataAdapter";
    private List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean> mItemList;
    /**
     * Room name for the header; null when the list is null or empty or its first entry is null.
     */
    private String mRoomName;
    /**
     * Flattened rows that are actually shown; empty whenever the source list is null or empty, so
     * no header appears then.
     */
    private final List<RowItem> mDisplayRows = new ArrayList<>();

    /**
     * One display row: type 0 is the header and type 1 a device; deviceIndex and deviceBean are
     * set only for device rows.
     */
    private static class RowItem {
        int type;
        /**
         * One-based number shown in the row, counted over non-null results only.
         */
        int deviceIndex;
        LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean deviceBean;

        static RowItem createMainHeader() {
            RowItem item = new RowItem();
            item.type = 0;
            return item;
        }

        static RowItem createDeviceItem(LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean deviceBean,
                                        int deviceIndex) {
            RowItem item = new RowItem();
            item.type = 1;
            item.deviceBean = deviceBean;
            item.deviceIndex = deviceIndex;
            return item;
        }
    }

    /**
     * Builds the header first, then one device row for each non-null entry. Null entries are
     * skipped without using up a number, so [A, null, B] gives the header, A as 1 and B as 2.
     */
    private void rebuildDisplayRows() {
        mDisplayRows.clear();
        if (mItemList == null || mItemList.isEmpty()) {
            return;
        }
        mDisplayRows.add(RowItem.createMainHeader());
        int displayIndex = 1;
        for (LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean deviceBean : mItemList) {
            if (deviceBean == null) {
                continue;
            }
            mDisplayRows.add(RowItem.createDeviceItem(deviceBean, displayIndex));
            displayIndex++;
        }
    }

    @Override
    public int getItemCount() {
        return mDisplayRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the rows fall back to the device type, which onCreateViewHolder also
        // treats as its default.
        if (position < 0 || position >= mDisplayRows.size()) {
            return 1;
        }
        return mDisplayRows.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below depend on onCreateViewHolder having built the holder for the same type
        // value.
        int rowType = getItemViewType(position);
        if (rowType == 0) {
            HeaderViewHolder headHolder = (HeaderViewHolder) holder;
            // Shows mRoomName, which setData took from the first entry of the list.
            headHolder.tvGwName.setText("网关端(" + mRoomName + ")");

        } else {
            ViewHolder itemHolder = (ViewHolder) holder;
            if (position < 0 || position > mDisplayRows.size()) {
                return;
            }
            RowItem rowItem = mDisplayRows.get(position);
            LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean resultBean = rowItem.deviceBean;
            if (resultBean == null) {
                return;
            }
            int displayIndex = rowItem.deviceIndex;
            String number = Integer.toString(displayIndex);
            itemHolder.tvItemNumber.setText(number);
            // Each branch sets the visibility of every view it uses, because holders are recycled
            // and would otherwise keep the state left by a row with another status.
            int checkStatus = resultBean.getCheck_status();
            // Status 0 shows the name on a tinted background with no status icon; the status text
            // follows linkage_status, where 0 gives grey pending and 2 gives red failure.
            if (checkStatus == 0) {
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                if (resultBean.getLinkage_status() == 0) {
                    itemHolder.tvServerStatus.setText("待下发");
                    itemHolder.tvServerStatus.setTextColor(Color.parseColor("#8A8A8F"));
                } else if (resultBean.getLinkage_status() == 2) {
                    itemHolder.tvServerStatus.setText("失败");
                    itemHolder.tvServerStatus.setTextColor(Color.parseColor("#F24018"));
                } else {
                    // Any other linkage_status is only logged, and the status text is not set
                    // here.
                    ByLog.w(TAG, "checkStatus 0 resultBean.getLinkage_name():" + resultBean.getLinkage_name() + "服务端状态异常，linkageStatus:" + resultBean.getLinkage_status());
                }
                itemHolder.tvServerStatus.setVisibility(View.VISIBLE);
                // Eight-digit colours are read as AARRGGBB, so the low alpha 0x0d leaves only a
                // faint tint.
                itemHolder.rlService.setBackgroundColor(Color.parseColor("#0d878EB2"));
                itemHolder.ivStatus.setVisibility(View.GONE);
                itemHolder.tvGwDid.setVisibility(View.GONE);

            } else if (checkStatus == 1) { //网关端检测通过
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                itemHolder.tvServerStatus.setText("完成");
                itemHolder.tvServerStatus.setTextColor(Color.parseColor("#14E14F"));
                itemHolder.tvServerStatus.setVisibility(View.VISIBLE);
                itemHolder.rlService.setBackgroundColor(Color.parseColor("#FFFFFF"));
                itemHolder.ivStatus.setImageResource(R.drawable.qing_scene_success);
                itemHolder.ivStatus.setVisibility(View.VISIBLE);
                itemHolder.tvGwDid.setVisibility(View.GONE);

            } else if (checkStatus == 2) { //网关端检测失败
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                if (resultBean.getLinkage_status() == 0) {
                    itemHolder.tvServerStatus.setText("待下发");
                    itemHolder.tvServerStatus.setTextColor(Color.parseColor("#8A8A8F"));
                } else if (resultBean.getLinkage_status() == 2) {
                    itemHolder.tvServerStatus.setText("失败");
                    itemHolder.tvServerStatus.setTextColor(Color.parseColor("#F24018"));
                } else if (resultBean.getLinkage_status() == 1) {
                    itemHolder.tvServerStatus.setText("完成");
                    itemHolder.tvServerStatus.setTextColor(Color.parseColor("#14E14F"));
                } else {
                    ByLog.w(TAG, "checkStatus 0 resultBean.getLinkage_name():" + resultBean.getLinkage_name() + "服务端状态异常，linkageStatus:" + resultBean.getLinkage_status());
                }
                itemHolder.tvServerStatus.setVisibility(View.VISIBLE);
                itemHolder.rlService.setBackgroundColor(Color.parseColor("#FFFFFF"));
                itemHolder.ivStatus.setImageResource(R.drawable.qing_scene_error);
                itemHolder.ivStatus.setVisibility(View.VISIBLE);
                itemHolder.tvGwDid.setVisibility(View.GONE);

            } else if (checkStatus == 3) { //网关不在线
                itemHolder.ivNoName.setVisibility(View.VISIBLE);
                itemHolder.tvDeviceName.setVisibility(View.GONE);
                itemHolder.tvServerStatus.setVisibility(View.GONE);
                itemHolder.rlService.setBackgroundColor(Color.parseColor("#FFFFFF"));
                itemHolder.ivStatus.setVisibility(View.GONE);
                itemHolder.tvGwDid.setText(resultBean.getGateway_uid());
                itemHolder.tvGwDid.setVisibility(View.VISIBLE);

            } else {
                // Unknown statuses append the raw value to the name, so a status of 7 shows the
                // name followed by ",状态异常:7".
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(resultBean.getLinkage_name() + ",状态异常:" + checkStatus);
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                itemHolder.rlService.setBackgroundColor(Color.parseColor("#FFFFFF"));
                itemHolder.tvServerStatus.setVisibility(View.GONE);
                itemHolder.ivStatus.setVisibility(View.GONE);
                itemHolder.tvGwDid.setVisibility(View.GONE);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the header layout; every other value, including the fallback 1 from
        // getItemViewType, inflates the device layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_device_header_item, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_light_map_item, parent, false);
            return new ViewHolder(v);
        }
    }

    /**
     * Holds the views of one device row, which ButterKnife looks up when the holder is built.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_status_icon)
        ImageView ivStatus;
        @BindView(R.id.tv_device_no)
        TextView tvItemNumber;
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.tv_device_match_status)
        TextView tvServerStatus;
        @BindView(R.id.iv_no_name)
        ImageView ivNoName;
        @BindView(R.id.rl_device_name)
        RelativeLayout rlService;
        @BindView(R.id.tv_gw_did)
        TextView tvGwDid;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keeps the list by reference. Rows are derived only here, so later changes to that list are
     * not shown until setData runs again.
     */
    public void setData(List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean> itemList) {
        mItemList = itemList;
        // the room name comes from the first entry, if there is one
        mRoomName = (mItemList != null && !mItemList.isEmpty() && mItemList.get(0) != null)
                ? mItemList.get(0).getRoom_name() : null;
        // Rows are rebuilt before notifyDataSetChanged so that the RecyclerView reads the new
        // count and types.
        rebuildDisplayRows();
        notifyDataSetChanged();
    }
}
