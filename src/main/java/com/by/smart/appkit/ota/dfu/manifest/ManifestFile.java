/*
 * Wraps one Manifest field that has no setter and returns it unchanged from its getter.
 */
package com.by.smart.appkit.ota.dfu.manifest;

public class ManifestFile {
    private Manifest manifest;
    public Manifest getManifest() {
        return manifest;
    }
}
