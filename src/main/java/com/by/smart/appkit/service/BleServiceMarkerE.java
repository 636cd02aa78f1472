/*
 * Declares an empty final class with no fields or methods.
 */
package com.by.smart.appkit.service;

public final class BleServiceMarkerE {
}
