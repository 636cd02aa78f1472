package com.by.smart.appkit.ota.dfu.manifest;

import v0.JsonKey;

/**
 * File names read from the bin_file and dat_file keys of the manifest JSON.
 */
public class FileInfo {
    @JsonKey("bin_file")
    private String binFile;

    @JsonKey("dat_file")
    private String datFile;

    public String getBinFileName() {
        return binFile;
    }

    public String getDatFileName() {
        return datFile;
    }
}
