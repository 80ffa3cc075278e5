/*
 * Models a foreign key: its name, the referenced table as an object or only as a name, and the
 * ordered local-to-foreign column pairs in references.
 */
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

public class ForeignKey extends ConstraintImplBase {

  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * When set, its name wins over foreignTableName; the PostgreSQL reader sets only the name.
   */
  private Table foreignTable;
  private String foreignTableName;
  /**
   * Order matters: the platform joins local and foreign names in this order, pairing position i
   * with position i.
   */
  private final List<Reference> references = new ArrayList<>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setForeignTable(Table foreignTable) {
    this.foreignTable = foreignTable;
  }

  /**
   * The foreign table's name, or the name given when the table is not known.
   */
  public String getForeignTableName() {
    return foreignTable != null ? foreignTable.getName() : foreignTableName;
  }

  public void setForeignTableName(String foreignTableName) {
    this.foreignTableName = foreignTableName;
  }

  public List<Reference> getReferences() {
    return references;
  }

  public void addReference(Reference reference) {
    references.add(reference);
  }
}
