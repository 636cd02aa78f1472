/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.by.smart.appkit.version;

public final class UpgradeConstants {
}
