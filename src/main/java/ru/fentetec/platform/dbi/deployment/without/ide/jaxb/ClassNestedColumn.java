/*
 * JAXB fills name and type from child elements by field access; with no root element, this type is
 * read only inside another bound type.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A column of a nested table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ClassNestedColumn {

  private String name;

  private String type;

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }
}
