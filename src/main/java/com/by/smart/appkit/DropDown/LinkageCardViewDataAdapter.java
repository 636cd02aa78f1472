/*
 * Lists linkages in a RecyclerView. Each row shows the linkage name, a type icon that appears only
 * for user-launched entries, and a status icon chosen from a string status code. setData swaps the
 * list and redraws. getItemCount and onBindViewHolder read that list, and onCreateViewHolder
 * builds rows from linkage_item_style3. Row clicks go to the listener set through
 * setOnItemClickListener; the listener is looked up again at click time, so
 * removeOnItemClickListener also silences rows already bound.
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
import com.by.smart.appkit.bean.LinkageModel;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.List;

public class LinkageCardViewDataAdapter extends RecyclerView.Adapter<LinkageCardViewDataAdapter.ViewHolder> {
    /**
     * Held by reference as passed to setData; null is treated as an empty list.
     */
    private List<LinkageModel.DataBean.HouseLinkageListBean> linkageList;
    private ByOnItemClickListener mOnItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_Type)
        ImageView ivType;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.iv_status)
        ImageView ivStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The type icon's image is set once per holder, so binding only toggles its
            // visibility.
            ivType.setImageResource(R.drawable.scene_user);

        }
    }


    @Override
    public int getItemCount() {

        // Returns 0 for a null list, so no rows are bound before setData is called.
        return linkageList == null ? 0 : linkageList.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and null clears the list.
     */
    public void setData(List<LinkageModel.DataBean.HouseLinkageListBean> list) {

        this.linkageList = list;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        if (linkageList == null) {
            return;
        }

        // A position past the end of the list leaves the row unchanged instead of throwing.
        if (position >= linkageList.size()) {
            return;
        }
        LinkageModel.DataBean.HouseLinkageListBean linkAge = linkageList.get(position);

        viewHolder.tvName.setText(linkAge.getLinkage_name());

        // "user" marks a scene the user executes with one tap
        String launcherSrc = linkAge.getLaunch_src();
        // A null status is allowed here, because the constant-first comparisons below send it to
        // the blank icon without throwing.
        String linkStatus = linkAge.getLinkage_status();

        // With a null launch source, a toast is shown and the steps below are skipped for this
        // row.
        if (launcherSrc == null) {
            MyToastUtils.showToast("launcherSrc 参数错误");
            return;
        }
        // Only the exact lowercase string "user" shows the type icon; any other value, including
        // "User", hides it.
        if (launcherSrc.equals("user")) {
            viewHolder.ivType.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivType.setVisibility(View.GONE);
        }

        // "0" shows not executed, "1" shows updated or success depending on isChanged, and "2"
        // shows error. Any other value shows the layout's blank icon.
        if ("0".equals(linkStatus)) {
            viewHolder.ivStatus.setImageResource(R.drawable.not_excute);
        } else if ("1".equals(linkStatus)) {
            if (linkAge.isChanged()) {
                viewHolder.ivStatus.setImageResource(R.drawable.update_execute);
            } else {
                viewHolder.ivStatus.setImageResource(R.drawable.success_excute);
            }

        } else if ("2".equals(linkStatus)) {
            viewHolder.ivStatus.setImageResource(R.drawable.error_excute);

        } else {
            viewHolder.ivStatus.setImageResource(R.drawable.icn_null);
        }
        // The bound entry is kept on the status icon as its tag, so code holding that view can
        // recover the entry.
        viewHolder.ivStatus.setTag(linkageList.get(position));

        // A click handler is installed only when a listener is present at bind time.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {

                        final int bindingPos = viewHolder.getBindingAdapterPosition();

                        ByLog.d("LinkageCardViewDataAdapter", "bindingPos:" + bindingPos);

                        // Checked against the list's current size, so a click on a row that fell
                        // past the end of a shrunk list is dropped.
                        if (bindingPos >= 0 && bindingPos < linkageList.size()) {
                            mOnItemClickListener.onItemClick(v, bindingPos);
                        }
                    }
                }
            });
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent supplies
        // layout params.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.linkage_item_style3, viewGroup, false);
        ViewHolder avh = new ViewHolder(view);
        return avh;

    }


}
