/*
 * Mutable event holder with an int event type and an untyped payload, but no page title.
 */
package com.by.smart.appkit.Interface;

public class PrivateDeviceListFragmentEvent {

    /**
     * 事件类型
     */
    public int eventType;
    public Object data;

}
