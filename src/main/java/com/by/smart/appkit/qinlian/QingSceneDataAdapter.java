/*
 * Shows the scene data entries of a condition scene in a RecyclerView, one row per entry in the
 * qing_scene_style layout. setData replaces the list or empties it, then redraws all rows.
 * onBindViewHolder writes the entry's scene id, a 【by_value_name】name label, and a status icon
 * taken from the delete flag and the sync status.
 */
package com.by.smart.appkit.qinlian;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingConditionSceneListBean;

import java.util.ArrayList;
import java.util.List;

public class QingSceneDataAdapter extends RecyclerView.Adapter<QingSceneDataAdapter.ViewHolder> {

    /**
     * Empty at the start; after a non-null setData it refers to the caller's list itself.
     */
    private List<QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean> mSceneList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mSceneList == null ? 0 : mSceneList.size();
    }

    /**
     * 设置数据
     * @param list
     */
    public void setData(List<QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean> list){
        if(list != null){
            mSceneList = list;
        }else{
            // On null, the current list is cleared in place, which also empties any list handed in
            // earlier.
            mSceneList.clear();
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(mSceneList == null) return;
        // An out-of-range position leaves the row unchanged.
        if(position >= mSceneList.size()) return;
        QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean sceneBean = mSceneList.get(position);
        holder.tvName.setText(Integer.toString(sceneBean.getQl_scene_id()));
        //添加场景内容数据
        String description = "【"+sceneBean.getBy_value_name()+"】"+sceneBean.getName();
        holder.tvContent.setText(description);
        //同步策略：0：未下发，1：下发成功，2：下发失败，3：未执行，4：执行成功，-1：执行失败
        if(sceneBean.getDelete_flag()==1){
            holder.ivStatus.setImageResource(R.drawable.qing_scene_delete);
        }else{
            int status = sceneBean.getScene_sync_status();
            if(status==0){
                holder.ivStatus.setImageResource(R.drawable.qing_scene_original);
            }else if(status == 1){
                holder.ivStatus.setImageResource(R.drawable.qing_scene_success);
            }else if(status == 2){
                holder.ivStatus.setImageResource(R.drawable.qing_scene_error);
            }else{
                // Statuses other than 0, 1 and 2, such as 3 or -1, clear the icon so that a
                // recycled row does not keep the previous entry's image.
                holder.ivStatus.setImageDrawable(null);
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached on inflate, because RecyclerView adds the row to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_scene_style,parent,false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_qing_content)
        TextView tvContent;
        @BindView(R.id.tv_id_no)
        TextView tvName;
        @BindView(R.id.iv_status)
        ImageView ivStatus;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
