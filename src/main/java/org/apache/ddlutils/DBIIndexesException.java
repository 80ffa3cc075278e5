/*
 * Reports a failed index through DBIElementException, keeping the message and the failing object's
 * name.
 */
package org.apache.ddlutils;

/**
 * Error of an index.
 */
public class DBIIndexesException extends DBIElementException {

  private static final long serialVersionUID = 1L;

  public DBIIndexesException(String message, String objectName) {
    super(message, objectName);
  }
}
