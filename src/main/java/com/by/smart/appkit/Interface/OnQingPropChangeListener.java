/*
 * Listener for events on a QingPropItemBean: a property change, an info change or an action
 * command, plus a group command that also hands over an OnQingPropGroupListener.
 */
package com.by.smart.appkit.Interface;

import com.by.smart.appkit.qinlian.info.data.OnQingPropGroupListener;
import com.by.smart.appkit.qinlian.info.data.QingPropItemBean;

public interface OnQingPropChangeListener {
    void onDeviceCommonPropChanged(QingPropItemBean deviceItemBean, Object prop);

    void onGroupCommand(QingPropItemBean deviceItemBean, OnQingPropGroupListener listener);

    void onDeviceInfoChanged(QingPropItemBean deviceItemBean, String deviceInfo);

    void onActionCommand(QingPropItemBean deviceItemBean, String command);

}
