package com.by.smart.appkit.constants;

import android.Manifest;

/**
 * The runtime permission sets the screens request through AndPermission.
 */
public class Constants {

    /** Wi-Fi scan results need the location permission. */
    public static final String[] WIFI_SCAN_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** Bluetooth below Android 12 (the location permission is requested after it). */
    public static final String[] BLE_PERMISSION = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };

    public static final String[] ACCESS_LOCATION_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** Scanning codes with the camera, storing the pictures (below Android 11). */
    public static final String[] OCR_ACCESS_PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Scanning codes with the camera from Android 11 on, where all-files access is asked apart. */
    public static final String[] OCR_ACCESS_PERMISSION_30 = new String[]{
            Manifest.permission.CAMERA
    };

    public static final String[] WRITE_READ_EXTERNAL_PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** What the app asks for at start below Android 11: storage, Bluetooth and location. */
    public static final String[] APP_PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** What the app asks for at start from Android 11 on, once all-files access is granted. */
    public static final String[] APP_PERMISSION30 = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
