/*
 * Declares an empty final class in the https package; it has no members.
 */
package com.by.smart.appkit.okhttp.https;

public final class HttpsUtils2 {
}
