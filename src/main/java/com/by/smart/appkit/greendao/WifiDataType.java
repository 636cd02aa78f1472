package com.by.smart.appkit.greendao;

/**
 * How the key of a stored Wi-Fi row is made. UNIQUENAME: one row per room key
 * ("projectId_<project>roomId_<house>").
 */
public enum WifiDataType {
    UNIQUENAME
}
