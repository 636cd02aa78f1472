/*
 * Adds bootloader and softdevice sizes, read from the "bl_size" and "sd_size" keys, to the
 * file-name pair; an absent key leaves the size at zero.
 */
package com.by.smart.appkit.ota.dfu.manifest;

import com.google.gson.annotations.SerializedName;

public class SoftDeviceBootloaderFileInfo extends FileInfo {

    @SerializedName("bl_size")
    private int bootloaderSize;

    @SerializedName("sd_size")
    private int softdeviceSize;
    public int getBootloaderSize() {
        return bootloaderSize;
    }

    public int getSoftdeviceSize() {
        return softdeviceSize;
    }
}
