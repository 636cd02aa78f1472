/*
 * Row item that shows as the action view holder. It keeps its value as the plain prop_value string
 * inherited from DeviceItemBean, and type asks the given TypeFactory for the number tied to
 * ActionViewHolder.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class ActionData extends DeviceItemBean {
    public ActionData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }

    public ActionData(String prop_name) {
        super(prop_name);
    }

    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.ActionViewHolder);
    }
}
