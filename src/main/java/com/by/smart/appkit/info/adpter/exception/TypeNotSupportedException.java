/*
 * Unchecked exception that callers get only through the static create factory, because its message
 * constructor is private.
 */
package com.by.smart.appkit.info.adpter.exception;

public class TypeNotSupportedException extends RuntimeException {

  private TypeNotSupportedException(String message) {
    super(message);
  }

  public static TypeNotSupportedException create(String message) {
    return new TypeNotSupportedException(message);
  }
}
