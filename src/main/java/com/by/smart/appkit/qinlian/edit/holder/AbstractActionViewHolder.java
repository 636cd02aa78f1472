/*
 * Base holder for action list rows that binds annotated views to itself at construction. It keeps
 * a total delay that subclasses read while binding. Callers set that delay with setTotalDelayTime
 * before bind, because bind implementations such as the air-conditioner row pass mTotalDelayTime
 * on to their content.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.by.smart.appkit.bean.GetQingActionDeviceList;
import com.by.smart.appkit.bean.LaunchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲邻 编辑-动作列表项 抽象ViewHolder
 */
public abstract class AbstractActionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Stays 0 until setTotalDelayTime is called, and keeps the last value across rebinds of a
     * recycled holder.
     */
    protected int mTotalDelayTime = 0;

    public AbstractActionViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void setTotalDelayTime(int totalDelayTime) {
        mTotalDelayTime = totalDelayTime;
    }

    public abstract void bind(@NonNull GetQingActionDeviceList.DataBean dataItem, ArrayList<Integer> liveIndexList, int liveStateEntity);

    /**
     * 填充发射信息
     */
    public abstract void addLaunchInfo(List<LaunchBean> dataList, List<LaunchBean> singleList);
}
