/*
 * JAXB fills attribute from the XML attribute of the same name and value from the element's text,
 * by field access; both have read-only getters.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * A meta entry: &lt;meta attribute="qual"&gt;NUM&lt;/meta&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MetaElement {

  @XmlAttribute
  private String attribute;

  @XmlValue
  private String value;

  public String getAttribute() {
    return attribute;
  }

  public String getValue() {
    return value;
  }
}
