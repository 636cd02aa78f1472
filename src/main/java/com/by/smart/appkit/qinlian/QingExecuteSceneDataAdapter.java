/*
 * Shows the device actions of an execute scene in a RecyclerView, one row per action, using the
 * qing_scene_style layout. setData either takes the caller's list or empties the current one, then
 * redraws every row. For each row, onBindViewHolder shows the action's scene id, a joined text of
 * its scene data entries, and a status icon chosen from the entries' delete flags and sync
 * statuses.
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
import com.by.smart.appkit.bean.QingExecuteSceneListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

public class QingExecuteSceneDataAdapter extends RecyclerView.Adapter<QingExecuteSceneDataAdapter.ViewHolder> {

    private static final String TAG = "QingExecuteSceneDataAdapter";
    /**
     * Starts empty, so getItemCount is 0 before setData; after a non-null setData this field
     * refers to the caller's own list.
     */
    private List<QingExecuteSceneListBean.DataBean.DeviceActionListBean> sceneList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return sceneList == null ? 0 : sceneList.size();
    }

    public void setData(List<QingExecuteSceneListBean.DataBean.DeviceActionListBean> list){
        if(list != null){
            this.sceneList = list;
            ByLog.d(TAG,"setData actionList size:"+list.size()+",sceneList size:"+sceneList.size());
        }else{
            // A null argument clears the current list in place rather than replacing it, so a list
            // passed in earlier is emptied as well.
            this.sceneList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(sceneList == null) return;
        // A position past the end leaves the row's views as they were.
        if(position >= sceneList.size()) return;
        //全部下发成功时保持为1
        int syncStatus=1;
        QingExecuteSceneListBean.DataBean.DeviceActionListBean actionBean = sceneList.get(position);
        holder.tvName.setText(Integer.toString(actionBean.getQl_scene_id()));
        //添加场景内容数据
        String description = "";
        // Each entry adds 【by_value_name】name followed by 、; for example, entries A/x and B/y give
        // 【A】x、【B】y、.
        for (QingExecuteSceneListBean.DataBean.DeviceActionListBean.SceneDataBean data : actionBean.getScene_data()){
            String by_value_name = "【"+data.getBy_value_name()+"】";
            description += by_value_name+data.getName()+"、";
        }
        int index = description.length();
        // Cuts only the trailing 、; an action with no entries shows an empty text.
        holder.tvContent.setText(description.isEmpty() ? description : description.substring(0,index-1));

        // The first entry that is deleted or has sync status 2, 0 or 3 decides the result and
        // stops the scan, while entries with other statuses, such as 1 or 4, are passed over; for
        // example, statuses 1, 3, 2 give 3 because the scan stops at the second entry.
        for (QingExecuteSceneListBean.DataBean.DeviceActionListBean.SceneDataBean data : actionBean.getScene_data()){
             //同步策略：0：未下发，1：下发成功，2：下发失败，3：未执行，4：执行成功，-1：执行失败
             if(data.getDelete_flag()==1){//只要有一个执行是删除，就是删除
                 // Here 4 marks a deleted entry, which is a different meaning from the 4 in the
                 // sync status list above.
                 syncStatus=4;
                 break;
             }
             int status = data.getScene_sync_status();
             if(status==2){//下发失败
                 syncStatus=2;
                 break;
             }
             if(status==0){//未下发
                 syncStatus=0;
                 break;
             }
             if(status==3){//未执行
                 syncStatus=3;
                 break;
             }
         }
        // Maps the derived value to an icon: 4 gives delete, 0 not sent, 1 success, 2 error and 3
        // not executed.
        if (syncStatus==4){
            holder.ivStatus.setImageResource(R.drawable.qing_scene_delete);
        }else if (syncStatus==0) {
            holder.ivStatus.setImageResource(R.drawable.qing_scene_original);
        }else if (syncStatus==1){
            holder.ivStatus.setImageResource(R.drawable.qing_scene_success);
        }else if (syncStatus==2){
            holder.ivStatus.setImageResource(R.drawable.qing_scene_error);
        }else if(syncStatus ==3){
            holder.ivStatus.setImageResource(R.drawable.update_execute);
        }else {
            holder.ivStatus.setImageResource(R.drawable.qing_scene_error);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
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
            // ButterKnife finds each annotated id inside itemView and stores the view in the
            // matching field.
            ButterKnife.bind(this,itemView);
        }
    }
}
