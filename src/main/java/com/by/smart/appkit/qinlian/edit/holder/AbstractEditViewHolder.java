/*
 * Base holder for device rows of the grouped edit list. It binds annotated views at construction
 * and leaves filling a row from one device-scene entry to each subclass.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * 亲邻扩展 编辑页面-设备列表项 抽象ViewHolder
 */
public abstract class AbstractEditViewHolder extends BaseViewHolder {
    public AbstractEditViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public abstract void bind(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean deviceSceneListBean);
}
