/*
 * Reports a failed user group through DBIElementException, keeping the message and the failing
 * object's name.
 */
package org.apache.ddlutils;

/**
 * Error of a user group.
 */
public class DBIUserGroupException extends DBIElementException {

  private static final long serialVersionUID = 1L;

  public DBIUserGroupException(String message, String objectName) {
    super(message, objectName);
  }
}
