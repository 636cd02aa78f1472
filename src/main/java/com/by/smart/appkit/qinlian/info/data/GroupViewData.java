/*
 * Builds a group header row from an id and a name, shown with the group layout.
 */
package com.by.smart.appkit.qinlian.info.data;

import com.by.smart.appkit.bean.QingDevicePropUiList;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;

/**
 * 属性组布局
 */
public class GroupViewData extends QingPropItemBean {

    /**
     * The base group constructor sets isGroup to true and stores the id and name. It runs none of
     * the property field setters.
     */
    public GroupViewData(int id, String name) {
        super(new QingDevicePropUiList.DataBean.QingPropGroupIdBean(id, name));
    }

    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.GroupViewHolder);
    }
}
