/*
 * JAXB mapping of a "nested-table" XML element: the id of the class it targets, a DDL string and
 * its columns. Field access means the XML uses the targetClassId field name, while the "base"
 * accessors read and write that same field.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "nested-table")
public class ClassNestedTable {

    private String targetClassId;

    private String ddl;
    
    /**
     * Starts empty and has no setter, so it is filled only by JAXB or by callers adding to the
     * list from getColumns.
     */
    @XmlElementWrapper(name = "columns")
    @XmlElement(name = "column")    
    private List<ClassNestedColumn> columns = new ArrayList<>();

    /**
     * No-argument constructor that JAXB needs to create instances while unmarshalling.
     */
    public ClassNestedTable () {

    }

    public ClassNestedTable(String baseClassId) {
        this.targetClassId = baseClassId;
    }

    /**
     * Alias for getTargetClassId: both return the same field.
     */
    public String getBaseClassId() {
        return targetClassId;
    }

    public void setBaseClassId(String baseClassId) {
        this.targetClassId = baseClassId;
    }

    public String getDdl() {
        return ddl;
    }

    public void setDdl(String ddl) {
        this.ddl = ddl;
    }

    public List<ClassNestedColumn> getColumns() {
        return columns;
    }

    public String getTargetClassId() {
        return targetClassId;
    }

    
}
