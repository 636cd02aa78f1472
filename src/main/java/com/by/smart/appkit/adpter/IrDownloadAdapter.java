/*
 * Lists infrared code entries for download, each row showing a numbered device name and a status
 * taken from a second list at the same index. Both lists come in through the constructor and are
 * read directly. The caller therefore changes their contents and must notify the adapter to
 * refresh, and the status list must be at least as long as the code list. Clicks are passed to a
 * ByOnItemClickListener with the row view and position.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.IrCodeListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

/**
 * 红外码下载列表的适配器
 */
public class IrDownloadAdapter extends RecyclerView.Adapter<IrDownloadAdapter.VideoHolder> {

    private static final String TAG = "IrDownloadAdapter";

    protected Context mContext;
    private List<IrCodeListBean.DataBean.IrcodeListBean> mIrCodeList;
    /**
     * Parallel to mIrCodeList: entry i holds the status text for code i.
     */
    private List<String> mDownLoadStatusList;

    private ByOnItemClickListener mOnItemClickListener;

    public IrDownloadAdapter(Context context, List<IrCodeListBean.DataBean.IrcodeListBean> mIrCodeList, List<String> downLoadStatusList) {
        mContext = context;
        this.mIrCodeList = mIrCodeList;
        this.mDownLoadStatusList = downLoadStatusList;
    }

    @Override
    public int getItemCount() {
        return mIrCodeList == null ? 0 : mIrCodeList.size();
    }

    /**
     * 传入监听事件
     */
    public void setOnItemClickListener(ByOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ir_download, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, final int position) {
        // Skips binding when the list is unset or the position lies outside it, for example after
        // the caller shrank the list without notifying.
        if (mIrCodeList == null || mIrCodeList.size() <= position || position < 0){
            return;
        }
        // position + 1 is added as numbers before the name is appended, so position 0 with name
        // "TV" shows "1TV".
        String des = position +1 +mIrCodeList.get(position).getDevice_name();
        holder.tvDeviceName.setText(des);

        //设置下载状态，较长的状态描述视为异常信息
        String statusDes = mDownLoadStatusList.get(position);
        // Texts of 15 or more characters count as error details: the status reads 异常 and the full
        // text goes to the extra line. Shorter texts are shown as the status, and the extra line
        // is hidden but keeps its space.
        if (statusDes.length() >= 15){
            ByLog.d(TAG,"onBindViewHolder statusDes:"+statusDes);
            holder.tvDownloadStatus.setText("异常");
            holder.tvInvalidDes.setText(statusDes);
            holder.tvInvalidDes.setVisibility(View.VISIBLE);
        }else {
            holder.tvDownloadStatus.setText(statusDes);
            holder.tvInvalidDes.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.e(TAG, "Connect onClick!!!!");
                if (mOnItemClickListener != null){
                    // Passes the position captured at bind time, not the holder's current adapter
                    // position.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

    }

    class VideoHolder extends RecyclerView.ViewHolder {

        public TextView tvDeviceName;
        public TextView tvDownloadStatus;
        public TextView tvInvalidDes;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_name);
            tvDownloadStatus = itemView.findViewById(R.id.tv_download_status);
            tvInvalidDes = itemView.findViewById(R.id.tv_invalid_des);
        }
    }

}
