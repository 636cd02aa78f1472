/*
 * Choose-one row, built only from service, name and value. Its type maps to the
 * MoreChooseOneViewHolder constant, and setPropData keeps the value as the inherited string.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class RadioGroupData extends DeviceItemBean {


    public RadioGroupData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }


    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.MoreChooseOneViewHolder);
    }
}
