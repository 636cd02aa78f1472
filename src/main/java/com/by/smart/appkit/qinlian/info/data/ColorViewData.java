/*
 * Wraps a device property as a list row drawn with the color layout. type() asks the factory for
 * the ColorViewHolder id, and both constructors forward to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 颜色值
 */
public class ColorViewData extends QingPropItemBean {

    public ColorViewData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.ColorViewHolder);
    }

    /**
     * The current value starts at -1 here, because no value is passed in.
     */
    public ColorViewData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
