package com.by.smart.appkit.ota.dfu.manifest;

import v0.JsonKey;

/**
 * Adds the bl_size and sd_size values, read from the same JSON entry as the file names.
 */
public class SoftDeviceBootloaderFileInfo extends FileInfo {

    @JsonKey("bl_size")
    private int bootloaderSize;

    @JsonKey("sd_size")
    private int softdeviceSize;
    public int getBootloaderSize() {
        return bootloaderSize;
    }

    public int getSoftdeviceSize() {
        return softdeviceSize;
    }
}
