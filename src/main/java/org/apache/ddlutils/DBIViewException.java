/*
 * Reports a failed view through DBIElementException, keeping the message and the failing object's
 * name.
 */
package org.apache.ddlutils;

/**
 * Error of a view.
 */
public class DBIViewException extends DBIElementException {

  private static final long serialVersionUID = 1L;

  public DBIViewException(String message, String objectName) {
    super(message, objectName);
  }
}
