/*
 * Shows QingPropItemBean rows in a RecyclerView, with QingTypeFactoryForList choosing each row's
 * layout and view holder. Each item reports its type through the factory, and onCreateViewHolder
 * inflates that layout and asks the factory for the matching holder. onBindViewHolder fills the
 * holder and gives it the change listener passed to the constructor. setData replaces the list and
 * redraws every row.
 */
package com.by.smart.appkit.qinlian;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.OnQingPropChangeListener;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;
import com.by.smart.appkit.qinlian.info.QingTypeFactoryForList;
import com.by.smart.appkit.qinlian.info.data.QingPropItemBean;
import com.by.smart.appkit.qinlian.info.holder.AbstractViewHolder;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

public class QingDevicePropAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private static final String TAG = "QingDevicePropAdapter";

    private OnQingPropChangeListener mListener;
    private List<QingPropItemBean> mItemList;
    private QingTypeFactory typeFactory;

    public QingDevicePropAdapter(OnQingPropChangeListener l) {
        ByLog.d(TAG, "QingDevicePropAdapter");
        this.typeFactory = new QingTypeFactoryForList();
        this.mListener = l;
    }

    @Override
    public int getItemCount() {
        // Until setData is called the list is null and the adapter shows no rows.
        return mItemList == null ? 0 : mItemList.size();
    }

    // The view type is the item's layout resource id
    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).type(typeFactory);
    }

    public void setData(List<QingPropItemBean> itemList) {
        // Keeps the caller's list itself, so later changes to it show only after another notify
        // call.
        this.mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType doubles as the layout to inflate, and the factory picks the holder class for
        // that same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return typeFactory.createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        if (mItemList == null) return;
        QingPropItemBean item = mItemList.get(position);
        holder.bind(item);
        // The listener is attached again on every bind, since RecyclerView reuses holders for
        // other items.
        holder.addOnCheckedChangeListener(mListener);
    }


}
