/*
 * Row item for the input text view holder. The name-only constructor leaves service_name and
 * prop_value null, and setPropData stores later values unchanged as the inherited prop_value
 * string.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class InputTextViewData extends DeviceItemBean {

    public InputTextViewData(String prop_name) {
        super(prop_name);
    }


    public InputTextViewData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }


    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.InputTextViewHolder);
    }
}
