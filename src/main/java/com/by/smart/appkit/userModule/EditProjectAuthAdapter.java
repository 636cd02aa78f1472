/*
 * Holds an editable list of user entries for a RecyclerView, each row showing a name label and a
 * delete icon. Callers grow the list with addItem, fill a row with updateData, replace the whole
 * list with setData and read the result back through getData. A delete tap calls removeItem, and a
 * name tap forwards the view and its bind-time position to the registered listener. The mIsAdded
 * flag is set by addItem and cleared by every other change or by the next bind, and while it is
 * set one bind skips restyling the row.
 */
package com.by.smart.appkit.userModule;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ProjectAuthListBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EditProjectAuthAdapter extends RecyclerView.Adapter <EditProjectAuthAdapter.VideoHolder> {
    private static final String TAG = "EditProjectAuthAdapter";
    private ByOnItemClickListener mOnItemClickListener;
    protected Context mContext;
    private List<ProjectAuthListBean.DataBean.UserListBean> mItemList;
    /**
     * Horizontal row padding in pixels, converted once from 16dp using the context's display
     * density.
     */
    private int paddingConst;
    /**
     * True from an addItem call until the next row bind, which reads the flag and clears it.
     */
    private boolean mIsAdded = false;

    class VideoHolder extends RecyclerView.ViewHolder {
        public TextView tvAuthName;
        public ImageView ivDelete;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            tvAuthName = itemView.findViewById(R.id.tv_auth_name);
            ivDelete = itemView.findViewById(R.id.iv_red_delete_icon);
        }
    }

    public EditProjectAuthAdapter(Context context) {
        mContext = context;
        paddingConst = DensityUtil.dip2px(context, 16.0f);
    }

    /**
     * The list is created on demand, so addItem works even before setData has supplied one.
     */
    public void addItem() {
        if (mItemList == null) {
            mItemList = new ArrayList<>();
        }
        mIsAdded = true;
        // A new row starts with an empty name and user id 0, so it binds with the empty-name
        // background.
        mItemList.add(new ProjectAuthListBean.DataBean.UserListBean("", 0));
        // The new row is always last. For example, a list of 3 grows to 4 and index 3 is reported
        // as inserted.
        notifyItemInserted(mItemList.size() - 1);
    }

    public List<ProjectAuthListBean.DataBean.UserListBean> getData() {
        return mItemList;
    }

    @Override
    public int getItemCount() {
        return (mItemList == null) ? 0 : mItemList.size();
    }

    /**
     * Expects a non-null list and a position inside it, otherwise remove throws.
     */
    public void removeItem(int position) {
        mIsAdded = false;
        mItemList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so that their click listeners pick up their new
        // positions. For example, removing index 1 from 5 rows leaves 4, and positions 1 to 3 are
        // rebound.
        notifyItemRangeChanged(position, mItemList.size() - position);
    }

    public void setData(List<ProjectAuthListBean.DataBean.UserListBean> itemList) {
        if (mItemList == null) {
            mItemList = new ArrayList<>();
        }
        mIsAdded = false;
        // The caller's list object itself is kept, so later add, remove and update calls change
        // that list too. A null argument gives an item count of 0.
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A position at or past the end is ignored. Otherwise the entry is replaced by a new bean
     * holding the given name and id, and only that row is redrawn.
     */
    public void updateData(int position, String realName, int userId) {
        ByLog.d(TAG, "updateData position:" + position);
        if (mItemList != null && mItemList.size() > position) {
            mItemList.set(position, new ProjectAuthListBean.DataBean.UserListBean(realName, userId));
            notifyItemChanged(position);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull EditProjectAuthAdapter.VideoHolder holder, int position) {
        ByLog.d("DisableIpAdapter", "onBindViewHolder position:" + position);
        // A position outside the list leaves the row's views as they were.
        if (mItemList != null && mItemList.size() > position && position >= 0) {
            holder.tvAuthName.setText(mItemList.get(holder.getBindingAdapterPosition()).getReal_name());
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ByLog.e(TAG, "delete onClick position:" + position);
                    // The row's position is read now: a row already removed, still fading out,
                    // has none and removes nothing.
                    int current = holder.getBindingAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        removeItem(current);
                    }
                }
            });
            holder.tvAuthName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the row was bound. A listener must be
                    // registered before any name is tapped, because it is called without a null
                    // check.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
            // The first bind after addItem clears the flag and leaves that row's background and
            // padding as they are. Any other bind picks one of two backgrounds depending on
            // whether the name is empty.
            if (mIsAdded == true) {
                mIsAdded = false;
                //插入新数据不刷新
            } else {
                //非新增重新刷新页面
                if (!TextUtils.isEmpty(mItemList.get(position).getReal_name())) {
                    holder.tvAuthName.setBackgroundResource(R.drawable.btn_remote_by);
                } else {
                    holder.tvAuthName.setBackgroundResource(R.drawable.invalid_ip_tip);
                }
                // Padding is set after the background because setting a background drawable can
                // replace the view's padding.
                holder.tvAuthName.setPadding(paddingConst, 0, paddingConst, 0);
            }
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.edit_project_auth_item, parent, false);
        return new VideoHolder(v);
    }
}
