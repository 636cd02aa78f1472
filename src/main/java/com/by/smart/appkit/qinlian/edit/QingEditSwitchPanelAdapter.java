/*
 * Shows one row per switch key, with the key's name and two 3-column grids of its scenes. One grid
 * holds scenes whose control value contains "relay" and the other holds the rest. setData replaces
 * the key list and redraws. onBindViewHolder hands each key's scene list to the holder, which
 * splits it between two inner QingEditPropSceneAdapter instances, and each grid that ends up empty
 * is hidden. A scene click passes from an inner adapter to the holder's listener and then to this
 * adapter's listener, which is read only at click time, so it may be set before or after binding.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByQlOnLaunchItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

public class QingEditSwitchPanelAdapter extends RecyclerView.Adapter<QingEditSwitchPanelAdapter.ViewHolder> {

    private static final String TAG = "QingEditSwitchPanelAdapter";
    /**
     * Kept by reference; null shows zero rows.
     */
    private List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean> mItemList;
    private ByQlOnLaunchItemClickListener mLaunchListener;

    public QingEditSwitchPanelAdapter() {
        ByLog.d(TAG, "QingEditSwitchPanelAdapter");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) is allowed.
        return mItemList == null ? 0 : mItemList.size();
    }

    public void setData(List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean> itemList) {
        this.mItemList = itemList;
        // Full redraw with no diffing, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void setLaunchListener(ByQlOnLaunchItemClickListener listener) {
        this.mLaunchListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mItemList == null) {
            return;
        }
        ByLog.d(TAG, "onBindViewHolder position:" + position);
        GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean item = mItemList.get(position);
        // A null entry returns early and leaves the recycled holder showing whatever it last
        // displayed.
        if (item == null) return;

        if (item.getSwitch_name() != null) {
            holder.tvName.setText(item.getSwitch_name());
        } else {
            // Cleared explicitly so a recycled row never keeps a previous key's name.
            holder.tvName.setText("");
        }

        if (item.getScene_list() != null && item.getScene_list().size() > 0) {
            ByLog.d(TAG, "LTT  getSwitch_name" + item.getSwitch_name());
            holder.setData(item.getScene_list());

            // The counts are read after holder.setData, so they reflect this key's split. For
            // example, two relay scenes and no others hide the first grid and show the relay grid.
            if (holder.getNormalSceneCount() > 0) {
                holder.mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                holder.mRecyclerView.setVisibility(View.GONE);
            }

            if (holder.getRelaySceneCount() > 0) {
                holder.mRelayPropRecyclerView.setVisibility(View.VISIBLE);
            } else {
                holder.mRelayPropRecyclerView.setVisibility(View.GONE);
            }
            // A new listener per bind replaces the holder's previous one, so clicks always report
            // through the adapter's current mLaunchListener.
            holder.setLaunchListener(new ByQlOnLaunchItemClickListener() {
                @Override
                public void onItemClick(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean sceneListBean) {
                    if (mLaunchListener != null) {
                        mLaunchListener.onItemClick(sceneListBean);
                    }
                }
            });

        } else {
            // Only visibility changes here; the inner adapters keep whatever scenes they were last
            // given.
            holder.mRecyclerView.setVisibility(View.GONE);
            holder.mRelayPropRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only for layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_edit_switch_panel_subitem, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Created once per row view and reused across binds; its two inner adapters live as long as
     * the holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_switch_name)
        TextView tvName;
        @BindView(R.id.rl_scene_prop)
        RecyclerView mRecyclerView;
        @BindView(R.id.rl_scene_relay_prop)
        RecyclerView mRelayPropRecyclerView;
        private QingEditPropSceneAdapter mAdapter;
        private QingEditPropSceneAdapter mRelayAdapter;
        /**
         * Set by the outer adapter on each bind; null drops clicks.
         */
        private ByQlOnLaunchItemClickListener mLaunchListener;

        public ViewHolder(View itemView) {
            super(itemView);
            // Must run before the grids are configured below, since it fills mRecyclerView and
            // mRelayPropRecyclerView.
            ButterKnife.bind(this, itemView);

            /*非继电器控制*/
            mAdapter = new QingEditPropSceneAdapter();

            // Three columns, so seven scenes lay out as rows of 3, 3 and 1.
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 3);

            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mAdapter);

            // Created once and reads mLaunchListener at click time, so a rebind only needs to swap
            // that field.
            mAdapter.setLaunchListener(new ByQlOnLaunchItemClickListener() {
                @Override
                public void onItemClick(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean sceneListBean) {
                    if (mLaunchListener != null) {
                        mLaunchListener.onItemClick(sceneListBean);
                    }
                }
            });

            /*针对继电器控制*/
            mRelayAdapter = new QingEditPropSceneAdapter();
            mRelayPropRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mRelayPropRecyclerView.setAdapter(mRelayAdapter);
            mRelayAdapter.setLaunchListener(new ByQlOnLaunchItemClickListener() {
                @Override
                public void onItemClick(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean sceneListBean) {
                    if (mLaunchListener != null) {
                        mLaunchListener.onItemClick(sceneListBean);
                    }
                }
            });
        }

        public int getNormalSceneCount() {
            return mAdapter.getItemCount();
        }

        public int getRelaySceneCount() {
            return mRelayAdapter.getItemCount();
        }

        /**
         * Splits the scenes by their by_control text. "relay" anywhere in it, case-sensitive,
         * sends a scene to the relay grid. A null or other value sends it to the normal grid. Both
         * inner adapters are reset each call, so nothing from a previous key survives.
         */
        public void setData(List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean> scene_list) {
            if (scene_list == null) {
                mAdapter.setData(null);
                mRelayAdapter.setData(null);
                return;
            }
            List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean> normalList = new ArrayList<>();
            List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean> relayList = new ArrayList<>();


            for (GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean item : scene_list) {
                String by_control = item.getBy_control();
                if (by_control != null && by_control.contains("relay")) {
                    ByLog.d(TAG, "LTT scene launch relayItem" + item.getBy_value_name());
                    relayList.add(item);
                } else {
                    normalList.add(item);
                }
            }
            // Fresh lists are passed on each call, so the inner adapters never hold the caller's
            // list.
            mAdapter.setData(normalList);
            mRelayAdapter.setData(relayList);
        }

        public void setLaunchListener(ByQlOnLaunchItemClickListener listener) {
            this.mLaunchListener = listener;
        }

    }

}
