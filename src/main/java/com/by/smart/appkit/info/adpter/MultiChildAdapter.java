/*
 * Backs a RecyclerView with a plain list of DeviceItemBean entries, so positions index the list
 * directly with no key lookup. Item types come from the factory as layout ids, which
 * onCreateViewHolder inflates and turns into holders. When built as offline, every bound item gets
 * a toast-only click handler instead of the change listener, with no exceptions.
 */
package com.by.smart.appkit.info.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.OnDeviceInfoChangeListener;
import com.by.smart.appkit.info.adpter.viewholders.AbstractViewHolder;
import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.List;

public class MultiChildAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private static final String TAG = "MultiChildAdapter";

    private List<DeviceItemBean> mItemList;
    private boolean mIsDeviceOnline;

    private TypeFactory typeFactory;
    private OnDeviceInfoChangeListener mListener;

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public MultiChildAdapter(OnDeviceInfoChangeListener listener, boolean isOnline) {
        ByLog.d(TAG, "MultiChildAdapter");

        typeFactory = new TypeFactoryForList();
        mListener = listener;
        mIsDeviceOnline = isOnline;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // No null check is needed here: getItemCount is 0 while mItemList is null, so no positions
        // exist before setData.
        DeviceItemBean deviceItemBean = mItemList.get(position);
        type = deviceItemBean.type(typeFactory);

        return type;
    }

    public void setData(List<DeviceItemBean> itemList) {
        // Keeps the caller's list, so later changes to it show only after updateOneItem or another
        // setData.
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public void updateOneItem(int changeIndex) {
        ByLog.d(TAG, "updateOneItem");
        // changeIndex is a list position and is not bounds-checked here.
        notifyItemChanged(changeIndex);
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
        if (null == mItemList) {
            return;
        }

        final DeviceItemBean item = mItemList.get(position);

        holder.bind(item);

        // Unlike MultiAdapter, offline mode keeps the listener on no item.
        if (mIsDeviceOnline) {
            holder.addOnCheckedChangeListener(mListener);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyToastUtils.showToast("设备离线，无法进行操作！");
                }
            });
        }
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return typeFactory.createViewHolder(itemView, viewType);
    }
}
