/*
 * Row item for the progress view holder. It holds its value as the inherited prop_value string,
 * which setPropData overwrites unchanged, and it can be created from a name alone or from service,
 * name and value.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class ProgressData extends DeviceItemBean {

    public ProgressData(String prop_name) {
        super(prop_name);
    }

    public ProgressData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.ProgressViewHolder);
    }


}
