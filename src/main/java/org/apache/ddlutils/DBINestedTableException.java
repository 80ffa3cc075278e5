/*
 * Reports a failed nested table through DBIElementException, keeping the message and the failing
 * object's name.
 */
package org.apache.ddlutils;

/**
 * Error of a nested table.
 */
public class DBINestedTableException extends DBIElementException {

  private static final long serialVersionUID = 1L;

  public DBINestedTableException(String message, String objectName) {
    super(message, objectName);
  }
}
