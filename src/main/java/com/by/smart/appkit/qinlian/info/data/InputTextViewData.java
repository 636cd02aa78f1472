/*
 * Wraps a device property as a list row with text input. type() returns the InputTextViewHolder
 * id, and both constructors forward to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 文本输入
 */
public class InputTextViewData extends QingPropItemBean {

    public InputTextViewData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.InputTextViewHolder);
    }


    /**
     * The current value starts at -1, because this form takes no value.
     */
    public InputTextViewData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
