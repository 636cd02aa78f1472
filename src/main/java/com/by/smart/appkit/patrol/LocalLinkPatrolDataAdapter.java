/*
 * Lists the local linkage patrol results for one room. setData stores the beans and the room name,
 * and rebuildDisplayRows flattens them into a header row followed by numbered device rows.
 * onBindViewHolder maps each bean's check_status, linkage_status and scene fields onto text,
 * colors, icons and visibility. Header and data rows use separate layouts, chosen through
 * getItemViewType. setGwSceneNo runs last for each data row, after the status switch.
 */
package com.by.smart.appkit.patrol;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseLocalLinkPatrolResultBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalLinkPatrolDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "LocalLinkPatrolDataAdapter";
    /**
     * These values double as RowItem.type, so getItemViewType can return a row's type directly.
     */
    private static final int VIEW_TYPE_MAIN_HEADER = 0;
    private static final int VIEW_TYPE_DATA = 1;
    /**
     * These are the rows actually shown; getItemCount and getItemViewType read this list, not
     * mItemList, and only rebuildDisplayRows refills it.
     */
    private final List<RowItem> mDisplayRows = new ArrayList<>();

    private List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean> mItemList;
    /**
     * Room name printed in the header; it is taken from the first non-null bean passed to setData.
     */
    private String mRoomName;

    public LocalLinkPatrolDataAdapter() {
        // Starts empty so the adapter shows no rows until setData is called.
        mItemList = new ArrayList<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>();
    }

    private void rebuildDisplayRows() {
        // Empty or null input yields no rows at all, not even the header.
        mDisplayRows.clear();
        if (mItemList == null || mItemList.isEmpty()) {
            return;
        }
        mDisplayRows.add(RowItem.createMainHeader());
        // Numbering starts at 1 and counts only non-null beans, so [A, null, B] gives a header, A
        // as 1 and B as 2, three rows in all.
        int index = 1;
        for (LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean bean : mItemList) {
            if (bean == null) {
                continue;
            }
            mDisplayRows.add(RowItem.createDeviceItem(bean, index++));
        }
    }

    /**
     * The gateway scene number appears only when it is nonzero and differs from the house scene
     * number. Gateway 5 with house 3 shows "5"; 5 with 5, or a gateway value of 0, hides the view.
     */
    private void setGwSceneNo(ViewHolder viewHolder, LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean resultBean){
        if (resultBean.getGateway_scene_num() != 0){
            if (resultBean.getGateway_scene_num() != resultBean.getHouse_scene_num()) {
                String gatewaySceneNoStr = String.format(Locale.getDefault(), "%d", resultBean.getGateway_scene_num());
                viewHolder.tvGwSceneNo.setText(gatewaySceneNoStr);
                viewHolder.tvGwSceneNo.setVisibility(View.VISIBLE);
            }else {
                viewHolder.tvGwSceneNo.setVisibility(View.GONE);
            }
        }else {
            viewHolder.tvGwSceneNo.setVisibility(View.GONE);
        }
    }



    /**
     * 服务端返回的场景信息（服务端原始场景号）
     */
    private void setServerSceneNo(ViewHolder viewHolder, int sceneNo){
        // A scene number of 0 hides the view and leaves its text untouched.
        if (sceneNo == 0){
            viewHolder.tvSceneNo.setVisibility(View.GONE);
            return;
        }
        // The formatted resource text is styled from its first colon to the end. With the colon at
        // index 4 of a 7-character text, bold and main_text_color cover indices 4 to 7, colon
        // included. Without a colon the text is shown unstyled.
        String originSceneNoStr = viewHolder.itemView.getContext().getString(R.string.patrol_scene_no, sceneNo);
        SpannableString ss = new SpannableString(originSceneNoStr);
        int startIndex = originSceneNoStr.indexOf(":");
        if (startIndex != -1){
            int endIndex = originSceneNoStr.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.main_text_color));
            ss.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.tvSceneNo.setText(ss);
        viewHolder.tvSceneNo.setVisibility(View.VISIBLE);
    }


    @Override
    public int getItemCount() {
        return mDisplayRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the data type instead of throwing.
        if (position < 0 || position >= mDisplayRows.size()) {
            return VIEW_TYPE_DATA;
        }
        return mDisplayRows.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header reads the room name from the first non-null bean of the latest non-empty setData. Java
        // string concatenation prints a null room name as "null".
        if (getItemViewType(position) == VIEW_TYPE_MAIN_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.tvGwName.setText("网关端(" + mRoomName + ")");
            return;
        }

        // The header branch has already returned, so any other row is expected to be a data
        // ViewHolder created by onCreateViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        if (position < 0 || position > mDisplayRows.size()) {
            return;
        }
        RowItem rowItem = mDisplayRows.get(position);
        LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean resultBean = rowItem.deviceBean;
        // Header rows are the only RowItems without a bean, since rebuildDisplayRows builds data
        // rows only from non-null beans.
        if (resultBean == null) {
            return;
        }

        // The number comes from the counting done in rebuildDisplayRows, not from the bean itself.
        String serverRealName = Integer.toString(rowItem.deviceIndex);
        viewHolder.tvItemNumber.setText(serverRealName);

        int checkStatus = resultBean.getCheck_status();
        // Any scene_type other than 1 counts as a speed scene. Those rows show ivSpeed, using the
        // zk icon when house_dd_control is 1 and smart_speed otherwise.
        boolean mIsSpeedScene = resultBean.getScene_type() != 1;
        // Cases set most views' visibility explicitly because a recycled holder keeps whatever
        // state its previous bean left.
        switch (checkStatus) {
            // check_status 0 uses a tinted background, no status icon, no gateway fields, and a
            // pending or failed linkage text.
            case 0:
                viewHolder.ivNoName.setVisibility(View.GONE);

                if (mIsSpeedScene) {
                    viewHolder.ivSpeed.setVisibility(View.VISIBLE);
                    if (resultBean.getHouse_dd_control() == 1){
                        viewHolder.ivSpeed.setImageResource(R.drawable.zk);
                    } else {
                        viewHolder.ivSpeed.setImageResource(R.drawable.smart_speed);
                    }
                } else {
                    viewHolder.ivSpeed.setVisibility(View.GONE);
                    viewHolder.tvSceneNo.setVisibility(View.GONE);
                }


                // For speed scenes this case leaves tvSceneNo to the linkage_status branches
                // below; non-speed rows already hid it above.
                viewHolder.tvDeviceName.setText(resultBean.getLinkage_name());

                viewHolder.tvDeviceName.setVisibility(View.VISIBLE);
                viewHolder.tvDeviceStatus.setVisibility(View.VISIBLE);

                // linkage_status 0 shows "待下发" in grey with the scene number hidden. Status 2
                // shows "失败" in red and, for speed scenes, the house scene number.
                if (resultBean.getLinkage_status() == 0) {
                    if (mIsSpeedScene) {
                        viewHolder.tvSceneNo.setVisibility(View.GONE);
                    }

                    viewHolder.tvDeviceStatus.setText("待下发");
                    viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#8A8A8F"));
                } else if (resultBean.getLinkage_status() == 2) {
                    if (mIsSpeedScene) {
                        setServerSceneNo(viewHolder, resultBean.getHouse_scene_num());
                    }

                    viewHolder.tvDeviceStatus.setText("失败");
                    viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#F24018"));
                } else {
                    // Other linkage_status values only log a warning, so the status text and color
                    // are not set on this bind.
                    ByLog.w(TAG, "checkStatus 0 resultBean.getLinkage_name():" + resultBean.getLinkage_name() + "服务端状态异常，linkageStatus:" + resultBean.getLinkage_status());
                }
                // Only this case uses the tinted background; all the other cases set white.
                viewHolder.rlService.setBackgroundColor(Color.parseColor("#0d878EB2"));

                viewHolder.ivStatus.setVisibility(View.GONE);
                viewHolder.tvGwDid.setVisibility(View.GONE);

                viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);
                break;
            // check_status 1 shows the success icon; for speed scenes the house scene number and
            // the gateway-side status also appear.
            case 1:
                viewHolder.ivNoName.setVisibility(View.GONE);
                viewHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                if (mIsSpeedScene) {
                    viewHolder.ivSpeed.setVisibility(View.VISIBLE);
                    if (resultBean.getHouse_dd_control() == 1){
                        viewHolder.ivSpeed.setImageResource(R.drawable.zk);
                    } else {
                        viewHolder.ivSpeed.setImageResource(R.drawable.smart_speed);
                    }
                    setServerSceneNo(viewHolder, resultBean.getHouse_scene_num());
                } else {
                    viewHolder.ivSpeed.setVisibility(View.GONE);
                    viewHolder.tvSceneNo.setVisibility(View.GONE);
                }

                int linkageStatus = resultBean.getLinkage_status();
                // linkage_status 1 shows "完成" in green and 3 shows "部分" in yellow; any other value
                // only logs and sets no text.
                if (linkageStatus == 1) {
                    viewHolder.tvDeviceStatus.setText("完成");
                    viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#14E14F"));
                } else if (linkageStatus == 3) {
                    viewHolder.tvDeviceStatus.setText("部分");
                    viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#E1C008"));
                } else {
                    ByLog.w(TAG, "checkStatus 1 resultBean.getLinkage_name():" + resultBean.getLinkage_name() + "服务端状态异常，linkageStatus:" + linkageStatus);
                }

                viewHolder.tvDeviceName.setVisibility(View.VISIBLE);
                viewHolder.tvDeviceStatus.setVisibility(View.VISIBLE);
                viewHolder.rlService.setBackgroundColor(Color.WHITE);

                viewHolder.ivStatus.setImageResource(R.drawable.qing_scene_success);
                viewHolder.ivStatus.setVisibility(View.VISIBLE);

                if (mIsSpeedScene) {
                    // Gateway status 1 reads "完成"; every other value, including 0, reads "部分".
                    int gatewayLinkageStatus = resultBean.getGateway_linkage_status();
                    if (gatewayLinkageStatus == 1) {
                        viewHolder.tvSpeedGwStatus.setText("完成");
                        viewHolder.tvSpeedGwStatus.setTextColor(Color.parseColor("#14E14F"));
                    } else {
                        viewHolder.tvSpeedGwStatus.setText("部分");
                        viewHolder.tvSpeedGwStatus.setTextColor(Color.parseColor("#E1C008"));
                    }

                    viewHolder.tvSpeedGwStatus.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);
                }
                viewHolder.tvGwDid.setVisibility(View.GONE);
                break;
            // check_status 2 matches case 1 in name, speed icon, scene number and status text, but
            // shows the error icon and hides the gateway-side status.
            case 2:
                viewHolder.ivNoName.setVisibility(View.GONE);
                viewHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                viewHolder.tvDeviceName.setVisibility(View.VISIBLE);
                viewHolder.tvDeviceStatus.setVisibility(View.VISIBLE);

                if (mIsSpeedScene) {
                    viewHolder.ivSpeed.setVisibility(View.VISIBLE);
                    if (resultBean.getHouse_dd_control() == 1){
                        viewHolder.ivSpeed.setImageResource(R.drawable.zk);
                    } else {
                        viewHolder.ivSpeed.setImageResource(R.drawable.smart_speed);
                    }
                    setServerSceneNo(viewHolder, resultBean.getHouse_scene_num());
                } else {
                    viewHolder.ivSpeed.setVisibility(View.GONE);
                    viewHolder.tvSceneNo.setVisibility(View.GONE);
                }

                if (resultBean.getLinkage_status() == 1) {
                    viewHolder.tvDeviceStatus.setText("完成");
                    viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#14E14F"));
                } else if (resultBean.getLinkage_status() == 3) {
                    viewHolder.tvDeviceStatus.setText("部分");
                    viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#E1C008"));
                } else {
                    ByLog.w(TAG, "checkStatus 2 resultBean.getLinkage_name():" + resultBean.getLinkage_name() + "服务端状态异常，linkageStatus:" + resultBean.getLinkage_status());
                }
                viewHolder.tvDeviceStatus.setVisibility(View.VISIBLE);
                viewHolder.rlService.setBackgroundColor(Color.WHITE);

                viewHolder.ivStatus.setImageResource(R.drawable.qing_scene_error);
                viewHolder.ivStatus.setVisibility(View.VISIBLE);

                viewHolder.tvGwDid.setVisibility(View.GONE);
                viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);

                break;
            // check_status 3 hides the name, status, speed icon and scene number, and shows the
            // ivNoName image with the gateway uid in tvGwDid.
            case 3:
                viewHolder.ivNoName.setVisibility(View.VISIBLE);
                viewHolder.tvDeviceName.setVisibility(View.GONE);
                viewHolder.tvDeviceStatus.setVisibility(View.GONE);
                viewHolder.rlService.setBackgroundColor(Color.WHITE);
                viewHolder.ivSpeed.setVisibility(View.GONE);
                viewHolder.tvSceneNo.setVisibility(View.GONE);
                viewHolder.ivStatus.setVisibility(View.GONE);
                viewHolder.tvGwDid.setText(resultBean.getGateway_uid());
                viewHolder.tvGwDid.setVisibility(View.VISIBLE);
                viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);
                break;
            // Any other check_status shows the name with the raw value appended, so name "Hall"
            // with status 7 reads "Hall,状态异常:7".
            default:
                viewHolder.ivNoName.setVisibility(View.GONE);
                viewHolder.ivSpeed.setVisibility(View.GONE);
                viewHolder.tvSceneNo.setVisibility(View.GONE);
                viewHolder.tvDeviceName.setText(resultBean.getLinkage_name() + ",状态异常:" + checkStatus);
                viewHolder.tvDeviceName.setVisibility(View.VISIBLE);
                viewHolder.tvDeviceStatus.setVisibility(View.GONE);
                viewHolder.rlService.setBackgroundColor(Color.WHITE);

                viewHolder.ivStatus.setVisibility(View.GONE);
                viewHolder.tvGwDid.setVisibility(View.GONE);
                viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);
                break;
        }

        // This runs after every case, including 3 and the default, so tvGwSceneNo depends only on
        // the two scene numbers.
        setGwSceneNo(viewHolder, resultBean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows use patrol_device_header_item; every other type, including the out-of-range
        // fallback, gets the data layout.
        if (viewType == VIEW_TYPE_MAIN_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_device_header_item, parent, false);
            return new HeaderViewHolder(headerView);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_locallink_item, parent, false);
        return new ViewHolder(view);
    }

    public void setData(List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean> itemList) {

        // The list is stored as given, not copied; null or an empty list clears the rows on
        // rebuild.
        this.mItemList = itemList;

        // mRoomName changes only when a non-null bean exists, so an empty update keeps the
        // previous room name.
        if (mItemList != null && !mItemList.isEmpty()) {
            for (LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean bean : mItemList) {
                if (bean != null) {
                    mRoomName = bean.getRoom_name();
                    break;
                }
            }
        }

        // Rows are rebuilt before the notify so getItemCount already reports the new size when the
        // view refreshes.
        rebuildDisplayRows();
        notifyDataSetChanged();
    }

    private static class RowItem {
        /**
         * type holds VIEW_TYPE_MAIN_HEADER or VIEW_TYPE_DATA; header rows leave deviceBean null
         * and deviceIndex at 0.
         */
        int type;
        LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean deviceBean;
        int deviceIndex;

        static RowItem createMainHeader() {
            RowItem rowItem = new RowItem();
            rowItem.type = VIEW_TYPE_MAIN_HEADER;
            return rowItem;
        }

        static RowItem createDeviceItem(LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean bean, int index) {
            RowItem rowItem = new RowItem();
            rowItem.type = VIEW_TYPE_DATA;
            rowItem.deviceBean = bean;
            rowItem.deviceIndex = index;
            return rowItem;
        }
    }


    /**
     * Holder for a data row. ButterKnife.bind in the constructor fills the annotated fields, and
     * each bind in the adapter then sets their text, color and visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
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

        @BindView(R.id.tv_speed_gw_status)
        TextView tvSpeedGwStatus;

        @BindView(R.id.iv_speed_Type)
        ImageView ivSpeed;

        @BindView(R.id.tv_scene_no)
        TextView tvSceneNo;

        /**
         * 网关端场景号
         */
        @BindView(R.id.tv_gw_scene_no)
        TextView tvGwSceneNo;

        /**
         * Shows the success icon for check_status 1 and the error icon for 2; the other cases hide
         * it.
         */
        @BindView(R.id.iv_status_icon)
        ImageView ivStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
