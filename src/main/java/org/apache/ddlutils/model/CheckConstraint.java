/*
 * Check constraint model with a name and condition text. Its comparison looks at names only,
 * ignoring case.
 */
package org.apache.ddlutils.model;

public class CheckConstraint extends ConstraintImplBase {

  private static final long serialVersionUID = 7833254626253719913L;

  private String _name;

  private String _condition;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getCondition() {
    return _condition;
  }

  public void setCondition(String condition) {
    _condition = condition;
  }

  /**
   * The condition is not compared. If either name is null or empty, any non-null other matches.
   * Examples: "ck_a" vs "CK_A" gives true, "" vs "X" gives true, and a null other gives false.
   */
  public boolean equalsIgnoreCase(CheckConstraint other) {
    if (other != null) {
      boolean checkName = _name != null && _name.length() > 0;
      checkName = checkName && other._name != null && other._name.length() > 0;
      return !checkName || _name.equalsIgnoreCase(other._name);
    }

    return false;
  }
}
