/*
 * Declares a final class in the transfer package with no members.
 */
package com.by.smart.appkit.transfer;

public final class TransferUtils {
}
