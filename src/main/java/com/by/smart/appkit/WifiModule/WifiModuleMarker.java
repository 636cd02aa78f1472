/*
 * Declares an empty final class in the Wi-Fi package, with no members at all.
 */
package com.by.smart.appkit.WifiModule;

public final class WifiModuleMarker {
}
