/*
 * Placeholder list row. type() asks for the DefaultViewHolder id, which maps to default_view_item
 * and, in createViewHolder, to DefaultViewHolder.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 占位符
 */
public class DefaultData extends QingPropItemBean {

    public DefaultData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.DefaultViewHolder);
    }

    /**
     * The current value starts at -1, since this form takes no value.
     */
    public DefaultData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
