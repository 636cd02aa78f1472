/*
 * Declares an empty final class with no fields or methods.
 */
package com.by.smart.appkit.qinlian;

public final class QinlianPlaceholderC {
}
