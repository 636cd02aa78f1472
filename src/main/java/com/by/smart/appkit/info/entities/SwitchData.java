/*
 * Row item for the switch view holder. It can be created from a name or from service, name and
 * value, and setPropData stores the incoming value as the plain inherited prop_value string.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class SwitchData extends DeviceItemBean {

    public SwitchData(String prop_name) {
        super(prop_name);
    }

    public SwitchData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }


    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.SwitchViewHolder);
    }


}
