/*
 * Wraps a device property as a list row drawn with the firmware layout. type() returns the
 * FirmwareViewHolder id, and both constructors forward to QingPropItemBean.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 固件升级
 */
public class FirmwareData extends QingPropItemBean {


    public FirmwareData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.FirmwareViewHolder);
    }


    /**
     * The current value starts at -1, because this form takes no value.
     */
    public FirmwareData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
