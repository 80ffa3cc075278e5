/*
 * Record of one deferred schema action: its type, target class id, column qualifier, index name
 * and an execution result. The fields start as null.
 */
package org.apache.ddlutils.model;

public class DelayedAction {

  private DelayedActionsType type;
  private String classId;
  private String classColumnQual;
  private String indexName;

  private Integer executeSuccess;

  public DelayedActionsType getType() {
    return type;
  }

  /**
   * Either argument null leaves type unchanged. A group equal to CREATE_RESTRICTIONS, ignoring
   * case, resolves through CreateRestrictions, and any other group resolves through
   * FillSystemColumns. valueOf is case-sensitive and throws IllegalArgumentException for an
   * unknown name. Example: ("create_restrictions", "CREATE_INDEX") gives
   * CreateRestrictions.CREATE_INDEX, and ("X", "SET_NOT_NULL") gives
   * FillSystemColumns.SET_NOT_NULL.
   */
  public void setType(String actionGroup, String actionType) {
    if (null == actionGroup || null == actionType) {
      return;
    }
    this.type =
      DelayedActionsType.CREATE_RESTRICTIONS.equalsIgnoreCase(actionGroup) ?
        DelayedActionsType.CreateRestrictions.valueOf(actionType) :
        DelayedActionsType.FillSystemColumns.valueOf(actionType);
  }

  public String getClassId() {
    return classId;
  }

  public void setClassId(String classId) {
    this.classId = classId;
  }

  public String getClassColumnQual() {
    return classColumnQual;
  }

  public void setClassColumnQual(String classColumnQual) {
    this.classColumnQual = classColumnQual;
  }

  public String getIndexName() {
    return indexName;
  }

  public void setIndexName(String indexName) {
    this.indexName = indexName;
  }

  public Integer getExecuteSuccess() {
    return executeSuccess;
  }

  public void setExecuteSuccess(Integer executeSuccess) {
    this.executeSuccess = executeSuccess;
  }
}
