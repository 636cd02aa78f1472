package com.by.smart.appkit.qinlian.info.data;

import java.util.List;

/**
 * 发送属性 UI 绑定的对象
 * 和 属性更新回调
 */
public interface OnQingPropGroupListener {

    /**
     * 发送属性
     * @param myqproBean
     * @param value
     */
    void onSetSubProp(QingPropItemBean myqproBean, Object value);

    /**
     * @param dataList
     */
    void onGroupProp(List<QingPropItemBean> dataList);
}
