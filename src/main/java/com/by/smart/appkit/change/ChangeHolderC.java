/*
 * Declares an empty final class with no fields or methods.
 */
package com.by.smart.appkit.change;

public final class ChangeHolderC {
}
