/*
 * Click callback that hands the listener one scene entry, a nested SceneListBean from
 * GetQingDeviceAndSceneList.
 */
package com.by.smart.appkit.Interface;

import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;

public interface ByQlOnLaunchItemClickListener {
    void onItemClick(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean datamodel);
}
