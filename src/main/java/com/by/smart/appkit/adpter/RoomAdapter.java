/*
 * Shows a grid of room tiles from one of two kinds of list, and the field rcType decides which.
 * The constructor sets rcType, and setCommonData or setQingData overwrite it along with the
 * matching list and then redraw. getItemCount and onBindViewHolder both branch on rcType, so only
 * the list of the current type is counted and drawn. onCreateViewHolder sizes each new tile to
 * roughly a quarter of the window width. Binding then sets the name, the house-type text, the
 * background, the text colour and two status icons from that row's bean.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.CommonRoomListBean;
import com.by.smart.appkit.bean.QingRoomListBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;

import java.util.List;

/**
 * 房间列表适配器
 *
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.VideoHolder> {

    private static final String TAG = "RoomAdapter";
    /**
     * Values of rcType. Any value other than TYPE_QING is counted and drawn as the common list.
     */
    private static final int TYPE_COMMON = 1;
    private static final int TYPE_QING = 2;

    /**
     * Tiles per row, and the margin in dp that is subtracted from the window width before the
     * width is split among them.
     */
    private static final int GRID_SPAN_COUNT = 4;
    private static final int HORIZONTAL_MARGIN_DP = 20;

    private int rcType;
    private ByOnItemClickListener mOnItemClickListener;
    private List<CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean> roomDataList;
    private List<QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean> qingRoomDataList;

    /**
     * The type is stored as given and selects the list until setCommonData or setQingData replace
     * it.
     */
    public RoomAdapter(int type) {
        this.rcType = type;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.new_item_room_list, parent, false);

        // getCurrentWindowMetrics exists only from API 30 (R), so older devices size the tile from
        // the display metrics instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setupModernItemViewDimensions(view, context);
        } else {
            setupLegacyItemViewDimensions(view, context);
        }

        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // Both bind helpers also return early when the position is past the end of their list,
        // leaving the recycled view unchanged.
        if (position < 0) {
            return;
        }

        if (rcType == TYPE_QING) {
            bindQingViewHolder(holder, position);
        } else {
            bindCommonViewHolder(holder, position);
        }

        // The listener field is read when the tile is clicked, not when it is bound, so setting or
        // removing it later also affects tiles already on screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read again at click time because items may have moved since
                    // binding. A value of -1 means the holder no longer maps to an item, and that
                    // click is dropped. The log shows both the bind-time and the click-time
                    // position.
                    int pos = holder.getAdapterPosition();
                    if (pos != -1) {
                        ByLog.d(TAG, "onClick " + " position:" + position + ", adapterPosition:" + pos);
                        mOnItemClickListener.onItemClick(v, pos);
                    }
                }
            }
        });
    }

    private void bindQingViewHolder(@NonNull VideoHolder holder, int position) {
        if (qingRoomDataList == null || qingRoomDataList.isEmpty() || position >= qingRoomDataList.size()) {
            return;
        }

        holder.ivPrivatedStatus.setVisibility(View.INVISIBLE); // privated status is not shown for Qing rooms

        QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean bean = qingRoomDataList.get(position);
        holder.roomName.setText(bean.getDoor_name());

        // In Qing data, house_type_id is numeric and 0 marks a room with no house type. Any other
        // value shows the type name and a status icon taken from house_scene_status.
        if (bean.getHouse_type_id() == 0) {
            holder.ivQingStatus.setVisibility(View.INVISIBLE);
            configureUnMatchHouse(holder);
        } else {
            configureQingMatchedHouse(holder, bean);
        }
    }

    private void bindCommonViewHolder(@NonNull VideoHolder holder, int position) {
        if (roomDataList == null || roomDataList.isEmpty() || position >= roomDataList.size()) {
            return;
        }

        CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean bean = roomDataList.get(position);
        holder.roomName.setText(bean.getDoor_name());

        // In common data, house_type_id is a string. Only the exact text "0" counts as unmatched,
        // so null or any other value takes the matched path.
        if ("0".equals(bean.getHouse_type_id())) {
            holder.ivQingStatus.setVisibility(View.INVISIBLE);
            holder.ivPrivatedStatus.setVisibility(View.INVISIBLE);
            configureUnMatchHouse(holder);
        } else {
            configureCommonMatchedHouse(holder, bean);
        }
    }

    private void configureUnMatchHouse(VideoHolder holder) {
        // Both matched branches set the same background, label and colour, so a recycled holder
        // never keeps values from an earlier row.
        holder.itemView.setBackgroundResource(R.drawable.devicelist_disable_default);
        holder.houseTypeText.setText("未配户型");
        holder.roomName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
    }

    private void configureQingMatchedHouse(VideoHolder holder, QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean bean) {
        holder.itemView.setBackgroundResource(R.drawable.devicelist_item_online);
        holder.houseTypeText.setText(bean.getHousetype_name());
        holder.roomName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.c_black1));
        updateQingStatus(holder, bean.getHouse_scene_status());
    }

    private void configureCommonMatchedHouse(VideoHolder holder, CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean bean) {
        holder.itemView.setBackgroundResource(R.drawable.devicelist_item_online);
        holder.houseTypeText.setText(bean.getHousetype_name());
        holder.roomName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.c_black1));

        // The private icon shows only when privated is exactly "true". Any other value, including
        // null, hides it.
        holder.ivPrivatedStatus.setVisibility("true".equals(bean.getPrivated()) ? View.VISIBLE : View.INVISIBLE);
        holder.ivQingStatus.setVisibility(View.VISIBLE);

        // Only an abnormal_flag of exactly "0" shows the success icon. A null flag or any other
        // value shows the warning icon.
        if (bean.getAbnormal_flag() == null || !bean.getAbnormal_flag().equals("0")) {
            holder.ivQingStatus.setImageResource(R.drawable.qing_room_warning);
        } else {
            holder.ivQingStatus.setImageResource(R.drawable.qing_room_suc);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void setupModernItemViewDimensions(View view, Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With no window manager, sizing falls back to the display-metrics path.
        if (windowManager != null) {
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            // Example: with bounds 1080 wide and dip2px returning 60 for 20, width is (1080 - 60)
            // / 4 = 255 and height is 1080 / 4 = 270. Integer division drops any remainder, and
            // because height uses the full width, tiles come out slightly taller than wide.
            int width = (bounds.width() - DensityUtil.dip2px(context, HORIZONTAL_MARGIN_DP)) / GRID_SPAN_COUNT;
            int height = bounds.width() / GRID_SPAN_COUNT;

            // The params are not null because the view was inflated against the parent, which
            // supplies layout params even when attachToRoot is false.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        } else {
            setupLegacyItemViewDimensions(view, context);
        }
    }

    private void setupLegacyItemViewDimensions(View view, Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Same arithmetic as the API 30 path, but using widthPixels from the resources' display
        // metrics.
        int width = (dm.widthPixels - DensityUtil.dip2px(context, HORIZONTAL_MARGIN_DP)) / GRID_SPAN_COUNT;
        int height = dm.widthPixels / GRID_SPAN_COUNT;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Looks up the four child views once per inflated tile, so binding does not search the layout
     * again.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView roomName;
        final TextView houseTypeText;
        final ImageView ivQingStatus;
        final ImageView ivPrivatedStatus;

        VideoHolder(View itemView) {
            super(itemView);
            roomName = itemView.findViewById(R.id.tv_room_number);
            houseTypeText = itemView.findViewById(R.id.tv_house_type_name);
            ivQingStatus = itemView.findViewById(R.id.iv_qing_room_status);
            ivPrivatedStatus = itemView.findViewById(R.id.iv_privated_status);
        }
    }

    /**
     * Shows the Qing status icon: 1 success, 2 warning, anything else hidden.
     *
     * @param holder holder
     * @param state  the status
     */
    private void updateQingStatus(VideoHolder holder, int state) {
        switch (state) {
            case 1:
                holder.ivQingStatus.setImageResource(R.drawable.qing_room_suc);
                holder.ivQingStatus.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.ivQingStatus.setImageResource(R.drawable.qing_room_warning);
                holder.ivQingStatus.setVisibility(View.VISIBLE);
                break;
            default:
                holder.ivQingStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empties the stored lists in place, so the lists that callers passed to setCommonData and
     * setQingData are emptied too. rcType is left unchanged.
     */
    public void clearData() {
        if (roomDataList != null) roomDataList.clear();
        if (qingRoomDataList != null) qingRoomDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts only the list that matches rcType, and a null list counts as zero.
        if (rcType == TYPE_QING) {
            return qingRoomDataList != null ? qingRoomDataList.size() : 0;
        }
        return roomDataList != null ? roomDataList.size() : 0;
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    /**
     * roomList must not be null, because its size is logged before it is stored. The call switches
     * the adapter to common rows and redraws every item.
     */
    public void setCommonData(List<CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean> roomList) {
        ByLog.d(TAG, "setCommonData roomList size:" + roomList.size());
        rcType = TYPE_COMMON;
        this.roomDataList = roomList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Works like setCommonData for Qing rows. The common list is kept but is not shown while
     * rcType is TYPE_QING.
     */
    public void setQingData(List<QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean> roomList) {
        ByLog.d(TAG, "setQingData qingRoomList size:" + roomList.size());
        rcType = TYPE_QING;
        this.qingRoomDataList = roomList;
        notifyDataSetChanged();
    }
}
