/*
 * JAXB mapping of an "index" XML element, read field by field: class id, name, index type,
 * uniqueness, qualifier and the index columns. compareTo orders indexes by class id, then by name.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "index")
public class ClassIndex implements Comparable<ClassIndex> {
    
    private String classId;

    private String name;

    private TypeIndex type;

    private String uniqueness;

    private String qual;
    
    /**
     * getTypeIndex maps a numeric string to a constant by ordinal: "0" is LOCAL, "1" is PRIMARY
     * and "2" is GLOBAL. "3", "-1", "abc" and null all give null, since parse failures are caught,
     * so reordering the constants changes what stored values mean.
     */
    public enum TypeIndex {

        LOCAL, PRIMARY, GLOBAL;

        public static TypeIndex getTypeIndex(String dbValue) {
            try {
                int ordinal = Integer.parseInt(dbValue);
                if (ordinal < 0 || ordinal >= values().length) {
                    return null;
                }
                return values()[ordinal];
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Columns sit inside a <columns> wrapper as <column> elements. The list starts empty, so
     * getColumns returns null only after setColumns(null).
     */
    @XmlElementWrapper(name = "columns")
    @XmlElement(name = "column")
    private Collection<ClassIndexColumn> columns = new ArrayList<>();

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypeIndex getType() {
        return type;
    }

    public void setType(TypeIndex type) {
        this.type = type;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }

    public String getQual() {
        return qual;
    }

    public void setQual(String qual) {
        this.qual = qual;
    }

    public Collection<ClassIndexColumn> getColumns() {
        return columns;
    }

    public void setColumns(Collection<ClassIndexColumn> columns) {
        this.columns = columns;
    }

    /**
     * Builds the comparator on each call. A null class id or name makes the natural-order
     * comparison throw NullPointerException.
     */
    @Override
    public int compareTo(ClassIndex o) {
        return Comparator.comparing(ClassIndex::getClassId).thenComparing(ClassIndex::getName).compare(this, o);
    }
}
