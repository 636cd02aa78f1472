/*
 * Lists scene entries in a RecyclerView, each row showing the scene name, a scene icon, an extra
 * quick-scene icon and a status icon. setData replaces the list and redraws all rows.
 * onBindViewHolder chooses the status icon from the scene type, the changed flag, the scene status
 * and the sync status, then attaches a click handler that forwards the holder's current position
 * to the listener. The two fixed icons are set once when each holder is created.
 */
package com.by.smart.appkit.DropDown;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalSceneResponseBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class LocalSceneCardViewDataAdapter extends RecyclerView.Adapter<LocalSceneCardViewDataAdapter.ViewHolder> {

    /**
     * Held by reference; the caller must call setData again after changing it.
     */
    private List<LocalSceneResponseBean.DataBean.HouseLocalSceneListBean> linkageList;
    private ByOnItemClickListener mOnItemClickListener;

    @Override
    public int getItemCount() {
        return linkageList == null? 0 : linkageList.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    public void setData(List<LocalSceneResponseBean.DataBean.HouseLocalSceneListBean> lst){
        this.linkageList = lst;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Skips binding when the list is null or empty.
        if(linkageList == null ||linkageList.size() == 0)
            return;
        LocalSceneResponseBean.DataBean.HouseLocalSceneListBean localSceneDetails = linkageList.get(position);
        viewHolder.tvName.setText(localSceneDetails.getLocalscene_name());


        int status = localSceneDetails.getLocalscene_status();

        int sync_status = localSceneDetails.getLinkage_sync_status();

        // Set on every bind because recycled holders are reused across rows.
        viewHolder.ivType.setVisibility(View.VISIBLE);

        // Scene type 2 rows check the changed flag first: any changed entry shows the update icon
        // whatever its status. Otherwise status 0 shows not-executed, 2 shows error, and any other
        // status depends on sync: 1 gives success, anything else the warning icon. For example
        // status 1 with sync 0 and no change gives warning.
        if (localSceneDetails.getScene_type() == 2) {

            viewHolder.ivQuickType.setVisibility(View.VISIBLE);

            if (localSceneDetails.isChanged()) {
                viewHolder.ivStatus.setImageResource(R.drawable.update_execute);
            } else {
                if (status == 0) {
                    viewHolder.ivStatus.setImageResource(R.drawable.not_excute);
                } else if (status == 2) {
                    viewHolder.ivStatus.setImageResource(R.drawable.error_excute);
                } else {
                    if (sync_status == 1) {
                        viewHolder.ivStatus.setImageResource(R.drawable.success_excute);
                    } else {
                        viewHolder.ivStatus.setImageResource(R.drawable.warning_excute);
                    }
                }
            }
        } else {

            // Hidden explicitly, since a recycled holder may still show it from a type 2 row.
            viewHolder.ivQuickType.setVisibility(View.GONE);
            // Here status is checked before the changed flag, so a changed entry with status 0 or
            // 2 keeps the not-executed or error icon; only other statuses consider the change, and
            // sync status is never read.
            if (status == 0) {
                viewHolder.ivStatus.setImageResource(R.drawable.not_excute);
            } else if (status == 2){
                viewHolder.ivStatus.setImageResource(R.drawable.error_excute);
            } else {
                if (localSceneDetails.isChanged()) {
                    viewHolder.ivStatus.setImageResource(R.drawable.update_execute);
                } else {
                    viewHolder.ivStatus.setImageResource(R.drawable.success_excute);
                }
            }
        }

        //设置动作监听
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Read at click time so the index follows inserts and removals made after
                    // binding.
                    int bindingPos = viewHolder.getBindingAdapterPosition();
                    ByLog.d("LocalSceneCardViewDataAdapter", "bindingPos:" + bindingPos);
                    // Ignores clicks when the holder has no position (-1) or the list has shrunk
                    // below it.
                    if (bindingPos >= 0 && bindingPos < linkageList.size()) {
                        mOnItemClickListener.onItemClick(v, bindingPos);
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot stays false; the RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.linkage_item_style3, viewGroup, false);
        return new ViewHolder(view);
    }



    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_Type)
        ImageView ivType;
        @BindView(R.id.iv_quick_Type)
        ImageView ivQuickType;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.iv_status)
        ImageView ivStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // These two images are the same for every row, so they are set once here instead of on
            // each bind.
            ivType.setImageResource(R.drawable.scene_user);
            ivQuickType.setImageResource(R.drawable.smart_speed);
        }
    }
}
