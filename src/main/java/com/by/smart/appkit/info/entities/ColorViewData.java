/*
 * Row item for the color view holder. Only a name-only constructor exists, so service_name and
 * prop_value stay null until setPropData stores a string value.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class ColorViewData extends DeviceItemBean {


    public ColorViewData(String prop_name) {
        super(prop_name);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.ColorViewHolder);
    }
}
