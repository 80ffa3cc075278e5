package org.apache.ddlutils.model;

/**
 * A view: its name and the whole DDL that makes or drops it.
 */
public class ViewDdl implements IDataBaseObject {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final String ddl;

  public ViewDdl(String name, String ddl) {
    this.name = name;
    this.ddl = ddl;
  }

  public String getName() {
    return name;
  }

  public String getDdl() {
    return ddl;
  }
}
