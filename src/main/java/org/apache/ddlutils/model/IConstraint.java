package org.apache.ddlutils.model;

/**
 * Adds the not-valid flag to a database object.
 */
public interface IConstraint extends IDataBaseObject {

  /**
   * Позволяет создавать не валидные ограничения целостности (базы)
   *
   * @return true - если ограничение не валидно
   */
  boolean isNotValid();
}
