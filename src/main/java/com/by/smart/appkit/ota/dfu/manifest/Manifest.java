package com.by.smart.appkit.ota.dfu.manifest;

import com.google.gson.annotations.SerializedName;

/**
 * The manifest object of a firmware zip: one file entry per image type (application, bootloader,
 * softdevice, or softdevice and bootloader together). Entries the zip does not hold stay null.
 */
public class Manifest {
    @SerializedName("application")
    private FileInfo application;

    @SerializedName("bootloader")
    private FileInfo bootloader;

    @SerializedName("softdevice")
    private FileInfo softdevice;

    @SerializedName("softdevice_bootloader")
    private SoftDeviceBootloaderFileInfo softdeviceBootloader;

    public FileInfo getApplicationInfo() {
        return application;
    }

    public FileInfo getBootloaderInfo() {
        return bootloader;
    }

    public FileInfo getSoftdeviceInfo() {
        return softdevice;
    }

    public SoftDeviceBootloaderFileInfo getSoftdeviceBootloaderInfo() {
        return softdeviceBootloader;
    }
}
