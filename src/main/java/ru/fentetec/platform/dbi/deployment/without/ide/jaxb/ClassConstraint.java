/*
 * JAXB binds the root element constraint by field access, filling classId, name and condition from
 * child elements named after the fields; only getters are exposed.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A check constraint of a class, read from constraints/*.chk.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "constraint")
public class ClassConstraint {

  private String classId;

  private String name;

  private String condition;

  public String getClassId() {
    return classId;
  }

  public String getName() {
    return name;
  }

  public String getCondition() {
    return condition;
  }
}
