/*
 * Shows device patrol results in a RecyclerView as one header row naming the room, followed by one
 * numbered row per device. setData stores the list, takes the room name from its first element and
 * rebuilds mDisplayRows. mDisplayRows is the flat row model that getItemCount, getItemViewType and
 * onBindViewHolder all read. onCreateViewHolder inflates a header or device layout by view type.
 * onBindViewHolder maps each device's check status to a set of visibilities, an icon and a
 * background, and attachRecyclerView prepares a RecyclerView and installs this adapter on it.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseDevicePatrolResultBean;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DevicePatrolDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = DevicePatrolDataAdapter.class.getSimpleName();
    private static final int VIEW_TYPE_MAIN_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Holds the last list passed to setData, kept as given. It may be null and may hold null
     * entries, which rebuildDisplayRows skips.
     */
    private List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean> mItemList;
    /**
     * Row model derived from mItemList; only rebuildDisplayRows changes it, and it is rebuilt
     * before any change notification.
     */
    private final List<RowItem> mDisplayRows = new ArrayList<>();
    /**
     * Holds the room of the first device from the last setData call. An earlier value is kept when
     * the new list is empty or starts with null.
     */
    private String mRoomName;
    /**
     * Prevents a second divider from stacking when attachRecyclerView runs more than once for this
     * adapter.
     */
    private boolean mHasDecoration = false;

    /**
     * One display row: type selects the layout, and deviceBean and deviceIndex are set only for
     * device rows.
     */
    private static class RowItem {
        int type;
        LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean deviceBean;
        /**
         * The row's 1-based position among the non-null devices, shown as the row number.
         */
        int deviceIndex;

        static RowItem createMainHeader() {
            RowItem item = new RowItem();
            item.type = VIEW_TYPE_MAIN_HEADER;
            return item;
        }

        static RowItem createDeviceItem(LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean bean, int index) {
            RowItem item = new RowItem();
            item.type = VIEW_TYPE_ITEM;
            item.deviceBean = bean;
            item.deviceIndex = index;
            return item;
        }
    }

    // One header row, then the non-null devices numbered from 1
    private void rebuildDisplayRows() {
        mDisplayRows.clear();
        // A null or empty list leaves no rows at all, so the header is not shown either.
        if (mItemList == null || mItemList.isEmpty()) {
            return;
        }
        mDisplayRows.add(RowItem.createMainHeader());
        // Numbers count kept devices only: for [a, null, b] the rows are the header, a as 1 and b
        // as 2.
        int index = 1;
        for (LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean bean : mItemList) {
            if (bean == null) {
                continue;
            }
            mDisplayRows.add(RowItem.createDeviceItem(bean, index++));
        }
    }

    public void attachRecyclerView(@NonNull RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setHasFixedSize(true);
        // An existing layout manager is kept; a wrap-content linear manager is set only when none
        // is present.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(recyclerView.getContext()));
        }
        if (!mHasDecoration) {
            final DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(
                    recyclerView.getContext(), R.drawable.shape_patrol_decoration_line));
            recyclerView.addItemDecoration(dividerItemDecoration);
            mHasDecoration = true;
        }
        recyclerView.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        return mDisplayRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the device type instead of throwing.
        if (position < 0 || position >= mDisplayRows.size()) {
            return VIEW_TYPE_ITEM;
        }
        return mDisplayRows.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Header rows show only the room name, concatenated as is, so a null mRoomName appears as
        // the text null.
        if (getItemViewType(position) == VIEW_TYPE_MAIN_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.tvGwName.setText("网关端(" + mRoomName + ")");
            return;
        }

        ViewHolder itemHolder = (ViewHolder) holder;
        if (position < 0 || position >= mDisplayRows.size()) {
            return;
        }
        RowItem rowItem = mDisplayRows.get(position);
        final LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean item = rowItem.deviceBean;
        if (item == null) {
            return;
        }
        // Shows the stored 1-based index rather than the adapter position, which is one higher
        // because of the header row.
        String itemNumber = Integer.toString(rowItem.deviceIndex);
        itemHolder.tvItemNumber.setText(itemNumber);

        // Every branch sets the visibility or background of all six views it touches, because
        // holders are recycled and would otherwise keep state from a previous row.
        int checkStatus = item.getCheck_status();
        switch (checkStatus) {
            // Status 0 shows the name and the status text on a tinted background, with no icon.
            case 0:
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(item.getDevice_name());
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                itemHolder.tvDeviceStatus.setVisibility(View.VISIBLE);
                itemHolder.rlService.setBackgroundColor(Color.parseColor("#0d878EB2"));
                itemHolder.ivStatus.setVisibility(View.GONE);
                itemHolder.tvGwDid.setVisibility(View.GONE);
                break;
            // Statuses 1 and 2 differ only in the icon drawable shown next to the name on a white
            // background.
            case 1:
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(item.getDevice_name());
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                itemHolder.tvDeviceStatus.setVisibility(View.GONE);
                itemHolder.rlService.setBackgroundColor(Color.WHITE);
                itemHolder.ivStatus.setImageResource(R.drawable.qing_scene_success);
                itemHolder.ivStatus.setVisibility(View.VISIBLE);
                itemHolder.tvGwDid.setVisibility(View.GONE);
                break;
            case 2:
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(item.getDevice_name());
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                itemHolder.tvDeviceStatus.setVisibility(View.GONE);
                itemHolder.rlService.setBackgroundColor(Color.WHITE);
                itemHolder.ivStatus.setImageResource(R.drawable.qing_scene_error);
                itemHolder.ivStatus.setVisibility(View.VISIBLE);
                itemHolder.tvGwDid.setVisibility(View.GONE);
                break;
            // Status 3 replaces the name with the no-name image and shows the gateway id text.
            case 3:
                itemHolder.ivNoName.setVisibility(View.VISIBLE);
                itemHolder.tvDeviceName.setVisibility(View.GONE);
                itemHolder.tvDeviceStatus.setVisibility(View.GONE);
                itemHolder.rlService.setBackgroundColor(Color.WHITE);
                itemHolder.ivStatus.setVisibility(View.GONE);
                itemHolder.tvGwDid.setText(item.getGateway_real_id());
                itemHolder.tvGwDid.setVisibility(View.VISIBLE);
                break;
            // Any other value shows the name with the raw status number appended, so unknown codes
            // stay visible.
            default:
                itemHolder.ivNoName.setVisibility(View.GONE);
                itemHolder.tvDeviceName.setText(item.getDevice_name() + ",状态异常:" + checkStatus);
                itemHolder.tvDeviceName.setVisibility(View.VISIBLE);
                itemHolder.tvDeviceStatus.setVisibility(View.GONE);
                itemHolder.rlService.setBackgroundColor(Color.WHITE);
                itemHolder.ivStatus.setVisibility(View.GONE);
                itemHolder.tvGwDid.setVisibility(View.GONE);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than the header value, including unknown ones, gets the device row
        // layout.
        if (viewType == VIEW_TYPE_MAIN_HEADER) {
            View itemHeaderView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.patrol_device_header_item, parent, false);
            return new HeaderViewHolder(itemHeaderView);
        }
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_device_item, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    /**
     * ButterKnife.bind fills these fields through the generated binding class, which looks up each
     * annotated id in the inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_status_icon)
        ImageView ivStatus;
        @BindView(R.id.tv_device_no)
        TextView tvItemNumber;
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.tv_device_match_status)
        TextView tvDeviceStatus;
        @BindView(R.id.iv_no_name)
        ImageView ivNoName;
        @BindView(R.id.rl_device_name)
        RelativeLayout rlService;
        @BindView(R.id.tv_gw_did)
        TextView tvGwDid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Binding runs in the constructor so the fields are set before onBindViewHolder uses
            // them; the returned Unbinder is not kept.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Replaces the list wholesale and redraws every row, with no diffing.
     */
    public void setData(List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean> itemList) {
        mItemList = itemList;
        // Only the first element supplies the room name, even if later devices name other rooms.
        if (mItemList != null && !mItemList.isEmpty() && mItemList.get(0) != null) {
            mRoomName = mItemList.get(0).getRoom_name();
        }
        // Rows are rebuilt before notifying so that the counts RecyclerView reads match the new
        // list.
        rebuildDisplayRows();
        notifyDataSetChanged();
    }

}
