/*
 * Row item for the count view holder, built only from service, name and value. setPropData
 * overwrites prop_value, and type maps to the CountViewHolder constant through the factory.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class CountData extends DeviceItemBean {

    public CountData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }

    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }


    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.CountViewHolder);
    }
}
