package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A column of an index file: a column name or an expression.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ClassIndexColumn {

  private String sqlQual;

  private Integer position;

  private boolean descending;

  public String getSqlQual() {
    return sqlQual;
  }

  public void setSqlQual(String sqlQual) {
    this.sqlQual = sqlQual;
  }

  public Integer getPosition() {
    return position;
  }

  public boolean getDescending() {
    return descending;
  }
}
