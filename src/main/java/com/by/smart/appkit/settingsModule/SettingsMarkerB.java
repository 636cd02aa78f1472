/*
 * Declares an empty final class with no fields or methods that cannot be subclassed.
 */
package com.by.smart.appkit.settingsModule;

public final class SettingsMarkerB {
}
