/*
 * Row item for the date picker view holder. setPropData keeps the value as the inherited plain
 * string.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class DatePickerData extends DeviceItemBean {


    /**
     * With only a name, service_name and prop_value stay null until setPropData supplies the
     * value.
     */
    public DatePickerData(String prop_name) {
        super(prop_name);
    }


    public DatePickerData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.DatePickerViewHolder);
    }
}
