/*
 * Wraps a device property as a list row with value input. type() returns the InputViewHolder id,
 * and both constructors forward to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

public class InputViewData extends QingPropItemBean {


    public InputViewData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.InputViewHolder);
    }

    /**
     * The current value starts at -1, because this form takes no value.
     */
    public InputViewData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
