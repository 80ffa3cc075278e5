/*
 * JAXB binds the root element partition-profile by field access: id, type and column come from
 * child elements named after the fields, and the values come from a wrapper element.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A partition profile, read from partitions/*.part.xml; a class names it with meta profile-id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "partition-profile")
public class ClassPartProfile {

  private String id;

  /** LIST or RANGE. */
  private String type;

  private String column;

  /**
   * Each value element inside values becomes one string; the list starts empty, so a profile with
   * no values element gives an empty list, not null.
   */
  @XmlElementWrapper(name = "values")
  @XmlElement(name = "value")
  private List<String> values = new ArrayList<>();

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public String getColumn() {
    return column;
  }

  public List<String> getValues() {
    return values;
  }
}
