/*
 * Wraps a device property as a list row with an on/off switch. type() returns the SwitchViewHolder
 * id, and each constructor forwards to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 开关值
 */
public class SwitchData   extends QingPropItemBean {

    public SwitchData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.SwitchViewHolder);
    }

    public SwitchData(@NonNull QingPropUiBean o) {
        super(o);

    }

    /**
     * Resolves to the base constructor that takes a QingPropUiBean. The result has current value
     * -1 and a fresh zeroed buffer, and the source's bytes and group data are lost.
     */
    public SwitchData(@NonNull QingPropItemBean o) {
        super(o);
    }
}
