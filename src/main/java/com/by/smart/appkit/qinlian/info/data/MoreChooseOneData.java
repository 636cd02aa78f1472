/*
 * Wraps a device property as a list row where one of several options is picked. type() returns the
 * MoreChooseOneViewHolder id, and each constructor forwards to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 多个选择里选择一个
 */
public class MoreChooseOneData extends QingPropItemBean {

    public MoreChooseOneData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.MoreChooseOneViewHolder);
    }

    public MoreChooseOneData(@NonNull QingPropUiBean o) {
        super(o);

    }

    /**
     * Resolves to the base constructor that takes a QingPropUiBean. The copy gets current value -1
     * and a new zeroed buffer, and the source's bytes and group data are dropped.
     */
    public MoreChooseOneData(@NonNull QingPropItemBean o) {
        super(o);
    }
}
