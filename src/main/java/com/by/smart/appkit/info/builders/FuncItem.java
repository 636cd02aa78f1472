/*
 * Base for function items that seed a shared property map, fetch a value per uid and report it.
 */
package com.by.smart.appkit.info.builders;

import com.by.smart.appkit.info.entities.DeviceItemBean;

import java.util.Map;

public abstract class FuncItem {

    protected Map<String , DeviceItemBean> mItemMap;

    public abstract void request(String uid);

    public abstract void setCallBack(ItemCallback callback);

}
