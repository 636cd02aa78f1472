/*
 * Static row item that carries service, name and value strings. setPropData only replaces
 * prop_value, and type resolves to the same DefaultViewHolder constant that the base
 * DeviceItemBean returns, so both render alike.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

/**
 * 包含name的，需要静态显示的item统用此类，只区分静态item的显示类型
 */
public class DefaultData extends DeviceItemBean {


    public DefaultData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }


    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }


    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.DefaultViewHolder);
    }
}
