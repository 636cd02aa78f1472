/*
 * Shows house state map entries in a RecyclerView, one row per entry, with the entry's name and a
 * status icon. setData replaces the list and redraws every row. getItemCount and onBindViewHolder
 * read that same list, and onCreateViewHolder inflates each row from linkage_item_style3. The
 * click handler set during binding checks the listener field again when a click happens, so
 * calling removeOnItemClickListener also stops reports from rows already on screen.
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
import com.by.smart.appkit.bean.LightLinkageBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class LightLinkageCardViewDataAdapter extends RecyclerView.Adapter<LightLinkageCardViewDataAdapter.ViewHolder> {
    /**
     * Stored as the caller passed it, so later changes to that list are seen by the next bind or
     * click; null counts as zero items.
     */
    private List<LightLinkageBean.DataBean.HouseStateMapListBean> linkageList;
    private ByOnItemClickListener mOnItemClickListener;

    /**
     * The three fields are filled by ButterKnife.bind in the constructor and must not be null
     * before onBindViewHolder uses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_Type)
        ImageView ivType;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.iv_status)
        ImageView ivStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public int getItemCount() {

        return linkageList == null ? 0 : linkageList.size();
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and passing null empties the list.
     */
    public void setData(List<LightLinkageBean.DataBean.HouseStateMapListBean> list) {

        this.linkageList = list;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // With no data the row is left as it is and nothing is read from the list.
        if (linkageList == null || linkageList.size() == 0) {
            return;
        }
        LightLinkageBean.DataBean.HouseStateMapListBean linkAge = linkageList.get(position);
        int mapStatus = linkAge.getMap_status();
        viewHolder.tvName.setText(linkAge.getMap_name());

        // Status 0 gives not_excute. Status 1 gives update_execute when the entry is marked
        // changed, and success_excute otherwise. Any other value, such as 2 or -1, gives
        // error_excute.
        if (mapStatus == 0) {
            viewHolder.ivStatus.setImageResource(R.drawable.not_excute);
        } else if (mapStatus == 1) {
            if (linkAge.isChanged()) {
                viewHolder.ivStatus.setImageResource(R.drawable.update_execute);
            } else {
                viewHolder.ivStatus.setImageResource(R.drawable.success_excute);
            }
        } else {
            viewHolder.ivStatus.setImageResource(R.drawable.error_excute);

        }
        // The bound entry is kept as the status icon's tag, so code that holds that view can read
        // the entry back.
        viewHolder.ivStatus.setTag(linkageList.get(position));

        // No new click handler is installed here when no listener is set at bind time.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {

                        // The position is read at click time rather than taken at bind time,
                        // so a row moved since binding reports its current index. -1 for an
                        // unbound holder is rejected below.
                        final int bindingPos = viewHolder.getBindingAdapterPosition();

                        ByLog.d("LinkageCardViewDataAdapter", "bindingPos:" + bindingPos);

                        // This also rejects a position past the end when the list has shrunk since
                        // the row was bound.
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

        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.linkage_item_style3, viewGroup, false);
        ViewHolder avh = new ViewHolder(view);
        return avh;

    }


}
