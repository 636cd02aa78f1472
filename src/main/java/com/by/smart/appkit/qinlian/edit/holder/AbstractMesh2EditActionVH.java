/*
 * Generic base holder for action rows whose item type T is picked by the subclass, such as Integer
 * for the delay row. It binds annotated views at construction and stores an optional click
 * listener.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;

/**
 * 亲邻 编辑-动作列表项 抽象ViewHolder
 */
public abstract class AbstractMesh2EditActionVH<T> extends RecyclerView.ViewHolder {
    /**
     * Stays null unless setItemClickListener is called, so subclasses that read it cannot assume
     * it is set.
     */
    protected ByOnItemClickListener mListener;

    public AbstractMesh2EditActionVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setItemClickListener(ByOnItemClickListener listener) {
        this.mListener = listener;
    }

    public abstract void bind(T item);
}
