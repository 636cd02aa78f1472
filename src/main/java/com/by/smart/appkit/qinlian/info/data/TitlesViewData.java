/*
 * Wraps a device property as a title row. type() returns the TitleViewHolder id, which maps to
 * titles_view_item and a TitlesViewHolder.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 标题
 */
public class TitlesViewData extends QingPropItemBean {


    public TitlesViewData(QingPropUiBean qingPropUiBean, int currentValue) {
        super(qingPropUiBean, currentValue);
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.TitleViewHolder);
    }

    /**
     * The current value starts at -1, because this form takes no value.
     */
    public TitlesViewData(@NonNull QingPropUiBean o) {
        super(o);
    }
}
