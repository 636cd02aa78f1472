/*
 * Fallback row built from only a name. setPropData stores the raw string, and type maps to
 * InvalidViewHolder, so the list still shows an item for a value type it cannot handle.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

/**
 * 对于value_type不认识，就创建这个类型
 */
public class InvalidViewData extends DeviceItemBean {

    public InvalidViewData(String prop_name) {
        super(prop_name);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.InvalidViewHolder);
    }
}
