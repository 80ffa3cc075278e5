package org.apache.ddlutils;

/**
 * Error of a class and its table.
 */
public class DBITbpException extends DBIElementException {

  private static final long serialVersionUID = 1L;

  public DBITbpException(String message, String objectName) {
    super(message, objectName);
  }

  /**
   * The flag is accepted for the callers that pass it; the error is the same.
   */
  public DBITbpException(String message, String objectName, boolean isWarning) {
    super(message, objectName);
  }
}
