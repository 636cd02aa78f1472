/*
 * Base for the property-row holders. The constructor fills the subclass's @BindView fields through
 * ButterKnife. One listener slot is set or cleared from outside, and subclasses read it when a row
 * is tapped or edited.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.OnQingPropChangeListener;
import com.by.smart.appkit.qinlian.info.data.QingPropItemBean;

public abstract class AbstractViewHolder<T extends QingPropItemBean> extends RecyclerView.ViewHolder {

    protected OnQingPropChangeListener mListener;

    public AbstractViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void addOnCheckedChangeListener(OnQingPropChangeListener listener) {
        mListener = listener;
    }

    public void removeOnCheckedChangeListener() {
        mListener = null;
    }

    public abstract void bind(T data);
}
