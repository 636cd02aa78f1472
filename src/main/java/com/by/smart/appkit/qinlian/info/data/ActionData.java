/*
 * Wraps a device property as a list row drawn with the action layout. type() asks the factory for
 * the ActionViewHolder id, and both constructors only forward to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 执行操作按钮
 */
public class ActionData extends QingPropItemBean {

    public ActionData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.ActionViewHolder);
    }

    /**
     * This form leaves the current value at -1, as set by the base constructor.
     */
    public ActionData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
