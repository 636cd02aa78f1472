/*
 * Shows a list of device property items in a RecyclerView, each row drawn by a holder chosen
 * through a QingTypeFactoryForList. Each item's type() gives a layout id, which becomes the view
 * type. onCreateViewHolder inflates that id and builds the matching holder. setData swaps the list
 * and redraws every row, updateOneItem redraws one position, and each bind hands the holder its
 * item and the listener given to the constructor.
 */
package com.by.smart.appkit.qinlian.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.OnQingPropChangeListener;
import com.by.smart.appkit.qinlian.info.data.QingPropItemBean;
import com.by.smart.appkit.qinlian.info.holder.AbstractViewHolder;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

/**
 * 设备属性内容显示适配器
 */
public class QingMultiChildAdapter extends RecyclerView.Adapter<AbstractViewHolder> {

    private static final String TAG = "QingMultiChildAdapter";

    private List<QingPropItemBean> mItemList;

    private QingTypeFactory typeFactory;

    private OnQingPropChangeListener mListener;

    public QingMultiChildAdapter(OnQingPropChangeListener listener) {
        ByLog.d(TAG, "QingMultiChildAdapter");
        typeFactory = new QingTypeFactoryForList();
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows before setData has been
        // called.
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item picks its layout id through the factory, and that id serves as the view type.
        // There is no null check here because RecyclerView only calls this for positions below
        // getItemCount, which is 0 while the list is null.
        return mItemList.get(position).type(typeFactory);
    }

    public void setData(List<QingPropItemBean> items) {
        mItemList = items;
        notifyDataSetChanged();
    }

    public void updateOneItem(int position) {
        ByLog.d(TAG, "updateOneItem");
        notifyItemChanged(position);
    }


    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
        if (mItemList == null) {
            return;
        }
        holder.bind(mItemList.get(position));
        // Runs on every bind, so a holder recycled from another position still reports changes to
        // the same listener.
        holder.addOnCheckedChangeListener(mListener);
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id, so it is inflated directly and then mapped to its
        // holder class. attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return typeFactory.createViewHolder(view, viewType);
    }
}
