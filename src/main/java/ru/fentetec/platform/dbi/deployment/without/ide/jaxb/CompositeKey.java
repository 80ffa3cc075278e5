/*
 * JAXB binds by property access through setColumns, choosing the subclass by element name:
 * key-property becomes an IdElement and key-many-to-one becomes a CompositeManyToOneElement. Both
 * kinds go into one list in document order.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * A composite-id: its key properties and key references make the primary key together.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class CompositeKey {

  private List<ColumnElement> columns;

  public List<ColumnElement> getColumns() {
    // Created lazily, so callers get an empty list rather than null when no key element was read.
    if (columns == null) {
      setColumns(new ArrayList<>());
    }
    return columns;
  }

  @XmlElements({ @XmlElement(name = "key-property", type = IdElement.class),
                 @XmlElement(name = "key-many-to-one", type = CompositeManyToOneElement.class) })
  public void setColumns(List<ColumnElement> columns) {
    this.columns = columns;
  }
}
