/*
 * An index whose isUnique is always false; all state sits in IndexImplBase.
 */
package org.apache.ddlutils.model;

public class NonUniqueIndex extends IndexImplBase {

  private static final long serialVersionUID = 1L;

  @Override
  public boolean isUnique() {
    return false;
  }
}
