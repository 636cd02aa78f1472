/*
 * A RecyclerView adapter for a list of history version entries. Each row shows "V" plus the
 * version, the creation time and the update description, and shows a PDF action only when the
 * entry has a PDF path. Tapping that action passes the view and the row position to
 * ByOnItemClickListener. setData swaps the list and redraws every row.
 */
package com.by.smart.appkit.version;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.AppVersionListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

public class AppVersionAdapter extends RecyclerView.Adapter<AppVersionAdapter.ViewHolder> {
    private static final String TAG = "AppVersionAdapter";
    private List<AppVersionListBean.DataBean.HistoryVersionInfoBean> mHistoryVersionList;
    private ByOnItemClickListener mListener;

    public AppVersionAdapter() {
        mHistoryVersionList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mHistoryVersionList == null ? 0 : mHistoryVersionList.size();
    }

    public void setData(List<AppVersionListBean.DataBean.HistoryVersionInfoBean> versionList) {
        // A null argument empties the current list in place.
        if (versionList == null) {
            mHistoryVersionList.clear();
        } else {
            // Keeps the caller's list itself, not a copy, so the caller's later changes show up
            // here, and a later setData(null) clears that same list.
            mHistoryVersionList = versionList;
            ByLog.d(TAG, "setData versionList size:" + versionList.size() + ",mHistoryVersionList size:" + mHistoryVersionList.size());
        }
        // Redraws all rows, because the adapter does not track which rows changed.
        notifyDataSetChanged();
    }

    public void setListener(ByOnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (mHistoryVersionList == null) return;
        // Guards against a position past the end if the list shrank without a refresh.
        if (position >= mHistoryVersionList.size()) return;
        AppVersionListBean.DataBean.HistoryVersionInfoBean bean = mHistoryVersionList.get(position);
        holder.tvAppVersion.setText("V" + bean.getVersion());
        holder.tvTimeStamp.setText(bean.getCreate_time());
        holder.tvContent.setText(bean.getUpdate_desc());
        // Visibility is set in both branches because a recycled holder keeps the state of the row
        // it showed before.
        if (bean.getPdf_file_path() != null && !TextUtils.isEmpty(bean.getPdf_file_path())) {
            holder.tvFunPdf.setVisibility(View.VISIBLE);
        } else {
            holder.tvFunPdf.setVisibility(View.GONE);
        }
        // A new click listener is set on every bind and reports the position captured at bind
        // time.
        holder.tvFunPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so a listener set after
                // binding still receives it.
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_version_detail_item, parent, false);

        return new ViewHolder(root);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_app_version)
        TextView tvAppVersion;
        @BindView(R.id.tv_time_stamp)
        TextView tvTimeStamp;
        @BindView(R.id.tv_func_action)
        TextView tvFunPdf;
        @BindView(R.id.tv_update_content)
        TextView tvContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the four @BindView fields from itemView through
            // AppVersionAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
