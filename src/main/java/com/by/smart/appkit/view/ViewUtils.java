/*
 * Declares no members; being final, it cannot be subclassed.
 */
package com.by.smart.appkit.view;

public final class ViewUtils {

}
