/*
 * Receives getMiIotDeviceList results and each handler message that AddBaseActivity does not
 * handle itself.
 */
package com.by.smart.appkit.add;

import android.os.Message;

import com.by.smart.appkit.bean.MiiotDeviceAllBean;

public interface AddBaseDelegate {
    public void getMiIotDeviceFailed(Object flag);

    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean deviceAllBean);

    public void onHandleCustomMessage(Message message);
}
