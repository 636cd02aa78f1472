/*
 * Declares a final class whose body is empty, holding no state.
 */
package com.by.smart.appkit.add;

public final class EmptyStub {
}
