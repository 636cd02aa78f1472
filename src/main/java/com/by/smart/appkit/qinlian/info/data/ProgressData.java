/*
 * Wraps a device property as a list row with a progress bar. type() returns the ProgressViewHolder
 * id, and both constructors forward to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 进度条设置
 */
public class ProgressData extends QingPropItemBean {
    public ProgressData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.ProgressViewHolder);
    }

    /**
     * The current value starts at -1, because this form takes no value.
     */
    public ProgressData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
