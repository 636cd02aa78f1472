/*
 * Holds two file names that Gson reads from the "bin_file" and "dat_file" JSON keys and exposes
 * through read-only getters.
 */
package com.by.smart.appkit.ota.dfu.manifest;

import com.google.gson.annotations.SerializedName;

public class FileInfo {
    @SerializedName("bin_file")
    private String binFile;

    @SerializedName("dat_file")
    private String datFile;

    public String getBinFileName() {
        return binFile;
    }

    public String getDatFileName() {
        return datFile;
    }
}
