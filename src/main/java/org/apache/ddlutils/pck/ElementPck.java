package org.apache.ddlutils.pck;

/**
 * An index or a view of a class named in the pck, marked deployed once its SQL ran or was written.
 */
public class ElementPck {

  private final String name;
  private boolean deployed;

  public ElementPck(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean isDeployed() {
    return deployed;
  }

  public void setDeployed(boolean deployed) {
    this.deployed = deployed;
  }
}
