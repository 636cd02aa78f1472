/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.by.smart.appkit.Fragment;

public final class EmptyFragmentHolder {
}
