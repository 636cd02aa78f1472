/*
 * Static title row for the TitleViewHolder. It can be created from a name, from service, name and
 * value strings, or from an existing DeviceItemBean.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

/**
 * 包含name的，需要静态显示的item统用此类，只区分静态item的显示类型
 */
public class TitlesViewData extends DeviceItemBean {

    public TitlesViewData(String prop_name) {
        super(prop_name);
    }

    /**
     * Copies only service_name, prop_name and prop_value. display_name, prop id and the common
     * values are not carried over, and a null argument throws NullPointerException.
     */
    public TitlesViewData(DeviceItemBean deviceItemBean){
        this(deviceItemBean.service_name,deviceItemBean.prop_name,deviceItemBean.prop_value);
    }

    public TitlesViewData(String service_name, String prop_name, String prop_value) {
        super(service_name, prop_name, prop_value);
    }



    @Override
    public void setPropData(String prop_value) {
        setPropValue(prop_value);
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.TitleViewHolder);
    }
}
