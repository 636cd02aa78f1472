/*
 * Reset row that keeps its value as an int in intPropValue instead of the inherited string. Its
 * constructor sets only that int, so name, service and string value stay null.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

/**
 * 重启 --- 传值可看此bean
 */
public class ResetSwitchData extends DeviceItemBean {

    public ResetSwitchData(int value) {
        this.intPropValue = value;
    }

    /**
     * 传重启int最终值这个
     */

    private int intPropValue;

    public int getIntPropValue() {
        return intPropValue;
    }

    public void setIntPropValue(int intPropValue) {
        this.intPropValue = intPropValue;
    }

    @Override
    public void setPropData(String prop_value) {
        // Uses Integer.parseInt, so a null, empty or non-numeric string throws
        // NumberFormatException, and prop_value itself is never updated here.
        intPropValue = Integer.parseInt(prop_value);
    }


    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(InfoViewHolderTypeEnum.ResetSwitchViewHolder);
    }
}
