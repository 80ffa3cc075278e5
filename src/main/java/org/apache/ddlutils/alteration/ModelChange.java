package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;

/**
 * A change of the database model.
 */
public interface ModelChange {

  void apply(Database model, boolean caseSensitive);
}
