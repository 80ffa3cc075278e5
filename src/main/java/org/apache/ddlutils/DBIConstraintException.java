/*
 * Reports a failed constraint through DBIElementException, keeping the message and the failing
 * object's name.
 */
package org.apache.ddlutils;

/**
 * Error of a constraint.
 */
public class DBIConstraintException extends DBIElementException {

  private static final long serialVersionUID = 1L;

  public DBIConstraintException(String message, String objectName) {
    super(message, objectName);
  }
}
