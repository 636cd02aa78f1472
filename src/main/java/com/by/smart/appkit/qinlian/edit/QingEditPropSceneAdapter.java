/*
 * Shows a key's scenes as buttons and reorders the list so that each group of three consecutive
 * items appears reversed. onBindViewHolder maps a display position to a list index and labels the
 * button with that scene's value name. A click hands the scene bean itself, not a position, to the
 * launch listener.
 */
package com.by.smart.appkit.qinlian.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByQlOnLaunchItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class QingEditPropSceneAdapter extends RecyclerView.Adapter<QingEditPropSceneAdapter.ViewHolder> {
    private static final String TAG = "QingEditSwitchPanelAdapter";
    private List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean> mItemList;
    private ByQlOnLaunchItemClickListener mLaunchListener;

    public QingEditPropSceneAdapter() {
        ByLog.d(TAG, "QingEditSwitchPanelAdapter");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_scene_prop_element)
        Button btnSceneProp;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        if(mItemList == null) {
            return 0;
        }

        return mItemList.size();
    }

    public void setData(List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean> mFlowList) {
        this.mItemList = mFlowList;
        notifyDataSetChanged();
    }

    public void setLaunchListener(ByQlOnLaunchItemClickListener mListener) {
        this.mLaunchListener = mListener;
    }

    @Override
    public void onBindViewHolder(@NonNull QingEditPropSceneAdapter.ViewHolder holder, int position) {
        if(mItemList == null) {
            return;
        }
        if(position < 0 || position >= mItemList.size()) {
            return ;
        }

        GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean selectedSceneItem = null;

        // Short lists are just reversed: size 3 shows items 2, 1, 0.
        if (this.mItemList.size() <= 3) {
            int invertPos = this.mItemList.size() - 1 - position;

            selectedSceneItem = this.mItemList.get(invertPos);
        } else {
            // Items are laid out in rows of three, each row shown in reverse order
            int pos = position + 1;

            // pos is 1-based, so col 0 marks the third cell of a row. Size 8 shows items 2, 1, 0,
            // 5, 4, 3, 7, 6.
            int row = pos / 3;
            int col = pos % 3;

            int min_k = this.mItemList.size() / 3;
            int min_p = this.mItemList.size() % 3;

            int offset = 0;

            // The third cell of a row gets the first item of its group: position 2 gives item 0,
            // and position 5 gives item 3.
            if (col == 0) {
                offset = 3 * (row - 1);
                if(offset > this.mItemList.size() - 1) {
                    return ;
                }
                selectedSceneItem = this.mItemList.get(offset);
            } else {
                // Full groups count down from group start plus 2. The last partial group (row
                // equals min_k) counts down from start plus min_p minus 1. For size 8, positions 6
                // and 7 give items 7 and 6.
                offset = 3 * row;
                if (min_k == row) {
                    if (min_p != col) {
                        offset += (min_p - col);
                    }
                } else {
                    offset += (3 - col);
                }
                // Guards against indexes past the list end.
                if(offset > this.mItemList.size() - 1) {
                    return ;
                }
                selectedSceneItem = this.mItemList.get(offset);
            }
        }
        if(selectedSceneItem == null) {
            return ;
        }

        holder.btnSceneProp.setText(selectedSceneItem.getBy_value_name());

        // The bean is captured for the click, so the index remapping doesn't have to run again on
        // click.
        GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean finalSelectedSceneItem = selectedSceneItem;
        holder.btnSceneProp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLaunchListener != null) {
                    ByLog.e(TAG, "selectedSceneItem:" + finalSelectedSceneItem.toString());
                    mLaunchListener.onItemClick(finalSelectedSceneItem);
                }
            }
        });
    }

    @NonNull
    @Override
    public QingEditPropSceneAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_edit_prop_item, parent, false);
        return new QingEditPropSceneAdapter.ViewHolder(view);
    }
}
