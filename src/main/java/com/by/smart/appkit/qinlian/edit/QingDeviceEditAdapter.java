/*
 * Lists rooms as groups, each with a header showing the room name and one child row per device,
 * built as a SwitchPanelViewHolder. setData replaces the whole list and refreshes every row. Each
 * child bind installs fresh callbacks: name taps go to the change-name listener with their group
 * and child positions, and scene launches go to the launch listener. Holder creation depends on
 * call order. getItemViewType records the position it was last asked about, and onCreateViewHolder
 * decides between header, footer and child from that position rather than from viewType.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnGroupItemClickListener;
import com.by.smart.appkit.Interface.ByQlOnLaunchItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.qinlian.edit.holder.SwitchPanelViewHolder;
import com.by.smart.appkit.utils.ByLog;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QingDeviceEditAdapter extends GroupedRecyclerViewAdapter {

    private final static String TAG = "QingDeviceEditAdapter";

    /**
     * Replaced by reference in setData; getGroupCount treats null as zero groups.
     */
    private List<GetQingDeviceAndSceneList.DataBean> mGroups = new ArrayList<>();

    /**
     * Last position passed to getItemViewType, read back in onCreateViewHolder.
     */
    private int mCustomPosition;

    private ByQlOnLaunchItemClickListener mLaunchListener;
    private ByOnGroupItemClickListener mChangeNameListener;

    public QingDeviceEditAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_type_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.item_type_header;
    }

    /**
     * Counts devices in the group's device_scene_list; an index past the end or a null list gives
     * 0. For example, a room with 4 devices returns 4.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        if (groupPosition < mGroups.size()) {
            List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean> childList = mGroups.get(groupPosition).getDevice_scene_list();
            if (childList != null) {
                childrenCount = childList.size();
            }
        }
        return childrenCount;
    }

    /**
     * The child view type is itself a layout id, as getChildViewType returns a layout resource, so
     * returning it here inflates qing_edit_switch_panel_item.
     */
    @Override
    public int getChildLayout(int viewType) {
        return viewType;
    }

    @Override
    public int getItemViewType(int customPosition) {
        // This relies on RecyclerView asking for a position's view type just before it creates a
        // holder for that position, so that mCustomPosition matches the holder onCreateViewHolder
        // is about to build.
        mCustomPosition =  customPosition;
        return super.getItemViewType(customPosition);
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        //目前所有设备都用 SwitchPanelView
        return R.layout.qing_edit_switch_panel_item;
    }

    /**
     * Every group has a header, so this runs once per room.
     */
    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        GetQingDeviceAndSceneList.DataBean group = mGroups.get(groupPosition);
        // A null room name clears whatever text the recycled header already had.
        if (group.getRoom_name() != null) {
            holder.setText(R.id.tv_type_header, group.getRoom_name());
        } else {
            holder.setText(R.id.tv_type_header, "");
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    /**
     * The callbacks capture the positions from this bind, so a later tap reports them until the
     * row is bound again. Any exception, such as an index out of range or a holder of another
     * class, is printed and leaves the row as it was.
     */
    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        try {
            GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean childItem = mGroups.get(groupPosition).getDevice_scene_list().get(childPosition);
            if (childItem == null) {
                return;
            }

            ByLog.d(TAG, "onBindChildViewHolder childItem.getFull_name():" + childItem.getFull_name());
            ByLog.d(TAG, "onBindChildViewHolder convert to switchHolder");
            // The cast holds because onCreateViewHolder builds a SwitchPanelViewHolder for every
            // child position.
            SwitchPanelViewHolder switchHolder = (SwitchPanelViewHolder) holder;

            switchHolder.bind(childItem);
            switchHolder.setNameListener(new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mChangeNameListener == null) {
                        return;
                    }
                    mChangeNameListener.onItemClick(view, groupPosition, childPosition);
                }
            });

            switchHolder.setLaunchListener(new ByQlOnLaunchItemClickListener() {
                @Override
                public void onItemClick(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean sceneListBean) {
                    if (mLaunchListener == null) {
                        return;
                    }
                    mLaunchListener.onItemClick(sceneListBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_EMPTY){
            return new BaseViewHolder(getEmptyView(parent));
        }
        // The kind of row is taken from the recorded position; viewType is used only to pick the
        // layout to inflate.
        int type = judgeType(mCustomPosition);
        if(type == TYPE_HEADER){
            View view = LayoutInflater.from(mContext).inflate(getHeaderLayout(viewType), parent, false);
            return new BaseViewHolder(view);
        }else if(type == TYPE_FOOTER){
            View view = LayoutInflater.from(mContext).inflate(getFooterLayout(viewType), parent, false);
            return new BaseViewHolder(view);
        }else if(type == TYPE_CHILD){
            // For children, viewType is the layout id from getChildViewType.
            int layoutId = getChildLayout(viewType);

            View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            return new SwitchPanelViewHolder(view);
        } else {
            //  无需展示子类
            return new BaseViewHolder(getEmptyView(parent));
        }
    }

    /**
     * Stores the caller's list as is, so later changes to it appear only after another notify; a
     * null list shows no groups.
     */
    public void setData(List<GetQingDeviceAndSceneList.DataBean> groups) {
        mGroups = groups;
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; null makes scene launches do nothing.
     */
    public void setLaunchListener(ByQlOnLaunchItemClickListener l) {
        mLaunchListener = l;
    }

    /**
     * Replaces any earlier listener; null makes name taps do nothing.
     */
    public void setOnChangeNameListener(ByOnGroupItemClickListener l) {
        mChangeNameListener = l;
    }

}
