/*
 * Turns a flat list of scene patrol results for one room into display rows: one header row naming
 * the room, then one numbered row for each non-null result. setData stores the list, reads the
 * room name from its first element, rebuilds mDisplayRows and redraws. getItemViewType reports
 * each row's type, so onCreateViewHolder can choose between the header layout and the item layout.
 * onBindViewHolder then fills an item row from the result's check status, linkage status and scene
 * type. Nothing shows until setData runs, because mDisplayRows starts empty.
 */
package com.by.smart.appkit.patrol;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseLocalScenePatrolResultBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalScenePatrolDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag used when a status value falls outside the cases handled below.
     */
    private final static String TAG = "LocalScenePatrolDataAdapter";
    /**
     * The rows actually shown, rebuilt on every setData. Adapter positions index this list, not
     * mItemList, so position 1 is the first device when a header is present.
     */
    private final List<RowItem> mDisplayRows = new ArrayList<>();
    private List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean> mItemList;
    /**
     * Room name read from the first result and shown in the header row.
     */
    private String mRoomName;

    /**
     * Empty or null input gives no rows at all, not even a header. Otherwise the header comes
     * first and device rows are numbered from 1, counting only non-null results. For example, [A,
     * null, B] gives header, A as 1, B as 2, and getItemCount returns 3.
     */
    private void rebuildDisplayRows() {
        mDisplayRows.clear();
        if (null == mItemList || mItemList.isEmpty()) {
            return;
        }
        mDisplayRows.add(RowItem.createMainHeader());
        int rowNo = 1;
        for (LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean resultBean : mItemList) {
            if (resultBean == null) {
                continue;
            }
            mDisplayRows.add(RowItem.createDeviceItem(resultBean, rowNo));
            rowNo++;
        }
    }

    /**
     * Shows the gateway scene number only when it is non-zero and differs from the house scene
     * number. For example, gateway 5 with house 3 shows 5, while gateway 0, or gateway 3 with
     * house 3, hides the view.
     */
    private void setGwSceneNo(ViewHolder holder, LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean resultBean) {
        if (resultBean.getGateway_scene_num() != 0) {
            if (resultBean.getGateway_scene_num() != resultBean.getHouse_scene_num()) {
                String gwSceneNo = String.format(Locale.getDefault(), "%d", resultBean.getGateway_scene_num());
                holder.tvGwSceneNo.setText(gwSceneNo);
                holder.tvGwSceneNo.setVisibility(View.VISIBLE);
                return;
            }
        }
        holder.tvGwSceneNo.setVisibility(View.GONE);
    }

    /**
     * For a non-zero number, fills the patrol_scene_no string with it. If that text contains a
     * colon, everything from the first colon to the end is coloured and bolded, and the label
     * before the colon stays plain.
     */
    private void setServerSceneNo(ViewHolder holder, int houseSceneNum) {
        if (houseSceneNum == 0) {
            //服务端序号无值
            holder.tvSceneNo.setVisibility(View.GONE);
        } else {
            String orderText = holder.itemView.getContext().getString(R.string.patrol_scene_no, houseSceneNum);
            SpannableString spannableString = new SpannableString(orderText);
            // If the localized text has no colon, it is shown without styling.
            int start = orderText.indexOf(":");
            if (start != -1) {
                int end = orderText.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_text_color));
                // The span starts at the colon itself, so the colon is styled along with the
                // number after it.
                spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置样式（粗体）
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvSceneNo.setText(spannableString);
            holder.tvSceneNo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header plus the device rows, not the size of mItemList.
        return mDisplayRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions out of range fall back to type 1, the device row layout.
        if (position >= 0 && position < mDisplayRows.size()) {
            return mDisplayRows.get(position).type;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A header row only gets its title text; if mRoomName is null, string concatenation prints
        // it as the text null.
        if (getItemViewType(position) == 0) {
            ((HeaderViewHolder) holder).tvGwName.setText("网关端(" + mRoomName + ")");
            return;
        }
        // Any non-header position is cast to the item holder, which matches the layout
        // onCreateViewHolder inflates for types other than 0.
        ViewHolder viewHolder = (ViewHolder) holder;
        if (position >= 0 && position <= mDisplayRows.size()) {
            RowItem rowItem = mDisplayRows.get(position);
            LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean resultBean = rowItem.deviceBean;
            // Header RowItems carry no bean, and rebuildDisplayRows never adds a device row with a
            // null bean.
            if (resultBean == null) {
                return;
            }
            // Shows the row's 1-based device number, which skips null results and so can differ
            // from the adapter position.
            String orderText = Integer.toString(rowItem.deviceIndex);
            viewHolder.tvItemNumber.setText(orderText);

            // check_status selects the branch below. Holders are reused across rows, so each
            // branch sets the visibility of the views it handles.
            int checkStatus = resultBean.getCheck_status();
            // speedType is true for any scene_type other than 1. It decides whether the speed icon
            // and the server scene number are shown in each branch.
            boolean speedType = resultBean.getScene_type() != 1;
            switch (checkStatus) {
                // Check status 0: shows the name and a linkage label on a non-white background,
                // with no status icon. linkage_status 0 sets one label and colour and hides the
                // scene number; 2 sets another and, for speed scenes, fills the server scene
                // number; any other value is only logged.
                case 0: {
                    viewHolder.ivNoName.setVisibility(View.GONE);
                    if (speedType) {
                        viewHolder.ivSpeed.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivSpeed.setVisibility(View.GONE);
                        viewHolder.tvSceneNo.setVisibility(View.GONE);
                    }

                    viewHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                    viewHolder.tvDeviceName.setVisibility(View.VISIBLE);
                    viewHolder.tvDeviceStatus.setVisibility(View.VISIBLE);

                    if (resultBean.getLinkage_status() == 0) {
                        if (speedType) {
                            viewHolder.tvSceneNo.setVisibility(View.GONE);
                        }
                        viewHolder.tvDeviceStatus.setText("待下发");
                        viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#8A8A8F"));
                    } else if (resultBean.getLinkage_status() == 2) {
                    	if (speedType) {
                            setServerSceneNo(viewHolder, resultBean.getHouse_scene_num());
                        }
                        viewHolder.tvDeviceStatus.setText("失败");
                        viewHolder.tvDeviceStatus.setTextColor(Color.parseColor("#F24018"));
                    } else {
                        ByLog.w(TAG, "checkStatus 0 resultBean.getLinkage_name():" + resultBean.getLinkage_name() + "服务端状态异常，linkageStatus:" + resultBean.getLinkage_status());
                    }

                    viewHolder.tvDeviceStatus.setVisibility(View.VISIBLE);
                    viewHolder.rlService.setBackgroundColor(Color.parseColor("#0d878EB2"));
                    viewHolder.ivStatus.setVisibility(View.GONE);
                    viewHolder.tvGwDid.setVisibility(View.GONE);
                    viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);
                    break;
                }
                // Check status 1: success icon on white. linkage_status 1 and 3 each set their own
                // label and colour, and other values are logged. Speed scenes also get the server
                // scene number and a gateway status label, which uses one text when
                // gateway_linkage_status is 1 and another for any other value.
                case 1: {
                    viewHolder.ivNoName.setVisibility(View.GONE);
                    viewHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                    if (speedType) {
                        viewHolder.ivSpeed.setVisibility(View.VISIBLE);
                        setServerSceneNo(viewHolder, resultBean.getHouse_scene_num());
                    } else {
                        viewHolder.ivSpeed.setVisibility(View.GONE);
                        viewHolder.tvSceneNo.setVisibility(View.GONE);
                    }

                    int linkageStatus = resultBean.getLinkage_status();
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

                    // The gateway status label appears only in this branch; the other branches
                    // hide it.
                    if (speedType) {
                        if (resultBean.getGateway_linkage_status() == 1) {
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
                }
                // Check status 2: same name, scene number and linkage label rules as status 1, but
                // with the error icon and no gateway status label.
                case 2: {
                    viewHolder.ivNoName.setVisibility(View.GONE);
                    viewHolder.tvDeviceName.setText(resultBean.getLinkage_name());
                    viewHolder.tvDeviceName.setVisibility(View.VISIBLE);
                    viewHolder.tvDeviceStatus.setVisibility(View.VISIBLE);
                    if (speedType) {
                        viewHolder.ivSpeed.setVisibility(View.VISIBLE);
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
                    viewHolder.rlService.setBackgroundColor(Color.WHITE);
                    viewHolder.ivStatus.setImageResource(R.drawable.qing_scene_error);
                    viewHolder.ivStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvGwDid.setVisibility(View.GONE);
                    viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    //未匹配
                    //空白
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
                }
                // Unknown check status: the raw value is appended to the name so it is visible on
                // screen, and the other optional views are hidden.
                default: {
                    viewHolder.ivNoName.setVisibility(View.GONE);
                    viewHolder.ivSpeed.setVisibility(View.GONE);
                    viewHolder.tvDeviceName.setText(resultBean.getLinkage_name() + ",状态异常:" + checkStatus);
                    viewHolder.tvDeviceName.setVisibility(View.VISIBLE);
                    viewHolder.tvDeviceStatus.setVisibility(View.GONE);
                    viewHolder.rlService.setBackgroundColor(Color.WHITE);
                    viewHolder.ivStatus.setVisibility(View.GONE);
                    viewHolder.tvGwDid.setVisibility(View.GONE);
                    viewHolder.tvSpeedGwStatus.setVisibility(View.GONE);
                    viewHolder.tvSceneNo.setVisibility(View.GONE);
                    break;
                }
            }
            // Runs for every device row whatever its check status, so the gateway scene number can
            // also appear on status 3 and unknown rows.
            setGwSceneNo(viewHolder, resultBean);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 0 is the header made by createMainHeader; any other value gets the device row
        // layout.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_device_header_item,
                    parent, false);
            return new HeaderViewHolder(headerView);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrol_locallink_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Expects a non-empty list whose first element is non-null, because the room name is read from
     * items.get(0) before the rows are rebuilt; anything else throws here. The list is kept as
     * given, not copied.
     */
    public void setData(List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean> items) {
        mItemList = items;
        mRoomName = items.get(0).getRoom_name();
        rebuildDisplayRows();
        notifyDataSetChanged();
    }

    /**
     * One display row. Type 0 is the header and carries no bean; type 1 is a device row holding
     * its bean and its 1-based number.
     */
    private static class RowItem {
        int type;
        LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean deviceBean;
        int deviceIndex;

        static RowItem createMainHeader() {
            RowItem item = new RowItem();
            item.type = 0;
            return item;
        }

        static RowItem createDeviceItem(LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean bean, int deviceIndex) {
            RowItem item = new RowItem();
            item.type = 1;
            item.deviceBean = bean;
            item.deviceIndex = deviceIndex;
            return item;
        }
    }

    /**
     * Holds the views of one device row. ButterKnife.bind fills the annotated fields below from
     * the inflated item layout.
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

        /**
         * Wraps the name area; its background is non-white only for check status 0 rows.
         */
        @BindView(R.id.rl_device_name)
        RelativeLayout rlService;

        /**
         * Shows the gateway uid, and only on check status 3 rows.
         */
        @BindView(R.id.tv_gw_did)
        TextView tvGwDid;

        /**
         * Gateway linkage label, shown only for status 1 rows of speed scenes.
         */
        @BindView(R.id.tv_speed_gw_status)
        TextView tvSpeedGwStatus;

        @BindView(R.id.iv_speed_Type)
        ImageView ivSpeed;

        /**
         * Server scene number, filled by setServerSceneNo.
         */
        @BindView(R.id.tv_scene_no)
        TextView tvSceneNo;

        /**
         * Gateway scene number, filled by setGwSceneNo after the status switch.
         */
        @BindView(R.id.tv_gw_scene_no)
        TextView tvGwSceneNo;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
