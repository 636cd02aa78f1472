/*
 * Shared constants: string codes for the ways a device is configured or controlled, bit flags
 * saying which database a device is recorded in, and a request code.
 */
package com.by.smart.appkit.utils;

public class CommonUtils {

    //智能配网方式
    public static final String SMART_CONFIG_UNKNOWN = "999";
    /**
     * The codes are Strings, so they must be matched with equals(). Each value is distinct, though
     * they are not declared in numeric order.
     */
    public static final String SMART_CONFIG_WIFI="1";
    public static final String SMART_CONFIG_ZIGBEE="2";
    public static final String SMART_CONFIG_SPEAKER_MESH="3";
    public static final String SMART_CONFIG_BY_RCU_GATEWAY="4";
    public static final String SMART_CONFIG_BY_RCU_CHILD="5";
    public static final String SMART_CONFIG_BY_IR_REMOTE="6";
    public static final String SMART_CONFIG_QR_TV="7";
    public static final String SMART_CONFIG_MESH_CHILD="8";
    public static final String SMART_CONFIG_MESH_BY_IR_REMOTE="9";
    public static final String SMART_CONFIG_MI_IR_REMOTE="11";
    public static final String SMART_CONFIG_BY_COMMON_SUB="16";
    public static final String SMART_CONFIG_BY_IR_VIRTUAL="15";
    public static final String SMART_CONFIG_LV_VIRTUAL="13";
    public static final String SMART_CONTROL_LOCKER="14";
    public static final String SMART_CONFIG_MIJIA_MESH_SPECIAL="18";
    public static final String SMART_CONFIG_BLE_MI_SDK="10";
    public static final String SMART_CONFIG_BY_BLE_IR_VIRTUAL="17";

    public static final String SMART_CONFIG_BLUE_LOCK="12";

    public static final String SMART_CONFIG_CURRENT = "19";

    public static final String BY_VIRTUAL_GROUP = "20";


    /**
     * 0x01 and 0x10 occupy separate bits and 0x11 is their OR, so membership is tested with a
     * bitwise AND. For example, 0x11 & 0x10 gives 0x10, which is non-zero.
     */
    public static final int DEVICE_STATE_DEFAULT = 0x00;
    public static final int DEVICE_STATE_IN_MIOT_DB = 0x01;
    public static final int DEVICE_STATE_IN_BY_DB = 0x10;
    public static final int DEVICE_STATE_IN_MIOT_AND_BY_DB = 0x11;


    /**
     * A fixed request code, so a result handler can tell this request apart from others.
     */
    public static final int ADD_REQUEST_CODE = 1128;




}
