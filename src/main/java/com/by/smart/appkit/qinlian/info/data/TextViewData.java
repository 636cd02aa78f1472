/*
 * Wraps a device property as a list row that displays text. type() returns the TextViewHolder id,
 * and both constructors forward to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 文本值
 */
public class TextViewData extends QingPropItemBean {


    public TextViewData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.TextViewHolder);
    }

    /**
     * The current value starts at -1, because this form takes no value.
     */
    public TextViewData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
