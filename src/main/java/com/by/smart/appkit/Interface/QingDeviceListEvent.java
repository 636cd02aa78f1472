/*
 * Mutable event holder with public fields for an int event type, an untyped payload and a page
 * title.
 */
package com.by.smart.appkit.Interface;

public class QingDeviceListEvent {

    /**
     * 事件类型
     */
    public int eventType;
    public Object data;
    public String pageTitle;
}
