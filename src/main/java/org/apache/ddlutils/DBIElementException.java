package org.apache.ddlutils;

/**
 * An error of one deployed object; the run goes on with the other objects.
 */
public class DBIElementException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String objectName;

  public DBIElementException(String message, String objectName) {
    super(message);
    this.objectName = objectName;
  }

  public String getObjectName() {
    return objectName;
  }

  @Override
  public String toString() {
    return getMessage();
  }
}
