/*
 * Row item for the firmware view holder. It can be created from just a name or from service, name
 * and value, and setPropData keeps the value as the plain inherited string.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class FirmwareData extends DeviceItemBean {


    public FirmwareData(String prop_name) {
        super(prop_name);
    }


    public FirmwareData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }

    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.FirmwareViewHolder);
    }
}
