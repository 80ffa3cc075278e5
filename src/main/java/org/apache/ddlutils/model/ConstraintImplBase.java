/*
 * Adds a not-valid flag to the metadata-backed base object. The flag defaults to false.
 */
package org.apache.ddlutils.model;

public class ConstraintImplBase extends DataBaseObject implements IConstraint {

  private static final long serialVersionUID = -9036408526269917651L;

  private boolean notValid;

  public void setNotValid(boolean notValid) {
    this.notValid = notValid;
  }

  @Override
  public boolean isNotValid() {
    return notValid;
  }
}
