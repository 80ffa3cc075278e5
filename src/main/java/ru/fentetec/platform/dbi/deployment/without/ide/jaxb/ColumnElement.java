/*
 * Abstract base for column-like XML elements. The type, name and column come from XML attributes,
 * while most other facts (logging, class ids, struct id, not-null, mapped, qual) are looked up by
 * name in the meta list. Subclasses report a model column type and add themselves to a ddlutils
 * Table, usually through createDBColumn, which builds a Column from the column name, qualifier,
 * the table's class id and the nested-structure path.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DefaultColumnInfo;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.StorageDeployInfoForColumn;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class ColumnElement {

    private String type;
    private String name;
    private String column;
    private DefaultColumnInfo defaultRefColumn;
    private List<MetaElement> meta;
    private String columnStructName;
    /**
     * Path of structure types this column sits inside. It starts empty and ComponentElement fills
     * it as it walks nested components.
     */
    private List<String> typesNestedStructures = new LinkedList<>();
    private StorageDeployInfoForColumn infoForDeploy;
    
    public String getType() {
        return type;
    }

    @XmlAttribute
    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @XmlAttribute
    public void setName(String name) {
        this.name = name;
    }

    public String getColumn() {
        return column;
    }

    @XmlAttribute
    public void setColumn(String column) {
        this.column = column;
    }

    /**
     * Creates the list on first access so callers can add entries. getElementValue reads the field
     * directly and does not create it.
     */
    public List<MetaElement> getMeta() {
        if (meta == null) {
            setMeta(new ArrayList<>());
        }
        return meta;
    }

    public void setMeta(List<MetaElement> meta) {
        this.meta = meta;
    }

    public DefaultColumnInfo getDefaultRefColumn() {
        return defaultRefColumn;
    }

    public void setDefaultRefColumn(DefaultColumnInfo defaultColumn) {
        this.defaultRefColumn = defaultColumn;
    }

    public String getLogging() {
        return getElementValue("logging");
    }

    public String getBaseClassId() {
        return getElementValue("base-class-id");
    }

    public String getSelfClassId() {
        return getElementValue("self-class-id");
    }

    public String getStructId() {
        return getElementValue("struct-id");
    }

    public String getHasTime() {
        return getElementValue("has-time");
    }
    
    /**
     * True only when logging is exactly two characters starting with '1' and mapped-attr is not
     * "true". For example, "10" and "11" pass, while "01", "1" and "100" fail.
     */
    public boolean isArchive() {
    	String loggingValue = getLogging();
        return !Strings.isNullOrEmpty(loggingValue) && loggingValue.length() == 2 && 
                loggingValue.substring(0, 1).contains("1") && !isMappedAttr();
    }

    /**
     * Boolean.valueOf returns false for a missing value, so this is never null and is true only
     * for "true" in any case.
     */
    public Boolean getNotNull() {
        return Boolean.valueOf(getElementValue("not-null"));
    }

    public Boolean isMappedAttr() {
        return Boolean.valueOf(getElementValue("mapped-attr"));
    }

    public String getMappedClass() {
        return getElementValue("mapped");
    }

    public String getTargetClassId() {
        return getElementValue("target-class-id");
    }

    public String getQual() {
        return getElementValue("qual");
    }

    /**
     * Missing or empty gives null, and so does text that is not a number. For example, "12" gives
     * 12 and "x" gives null.
     */
    protected Integer getElementValueInt(String name) {
        String value = getElementValue(name);
        return Strings.isNullOrEmpty(value) ? null : Ints.tryParse(value);
    }

    /**
     * Returns the value of the first meta entry whose attribute matches the name ignoring case, so
     * later duplicates are ignored. A missing or empty list gives null, and every entry needs a
     * non-null attribute or the match throws.
     */
    protected String getElementValue(String name) {
        if (meta != null && !meta.isEmpty()) {
            Optional<MetaElement> element = meta.stream().filter(m -> m.getAttribute().equalsIgnoreCase(name)).findFirst();
            return element.isPresent() ? element.get().getValue() : null;
        }
        return null;
    }

    /**
     * Fills the base column with this element's column name, its qual meta value and the owning
     * table's class id.
     */
    protected Column createDBColumn(Table table) {
        Column columnDB = createBaseDbColumn();
        columnDB.setName(getColumn());
        columnDB.setColumnQual(getQual());
        columnDB.setClassId(table.getClassId());
        return columnDB;
    }

    /**
     * Starts a Column that carries this element's nested-structure path, before any name or class
     * id is set.
     */
    protected Column createBaseDbColumn() {
        Column columnDB = new Column();
        columnDB.setTypesNestedStructures(getTypesNestedStructures());
        return columnDB;
    }
    
    public StorageDeployInfoForColumn getInfoForDeploy() {
        return infoForDeploy;
    }
    
    public void setInfoForDeploy(StorageDeployInfoForColumn infoForDeploy) {
        this.infoForDeploy = infoForDeploy;
    }
    
    abstract public DeployerUtils.ModelColumnType getModelColumnType();

    abstract public void addColumn(Table table);

    public String getColumnStructName() {
        return columnStructName;
    }

    public void setColumnStructName(String columnStructName) {
        this.columnStructName = columnStructName;
    }

    public List<String> getTypesNestedStructures() {
        return typesNestedStructures;
    }

    public void setTypesNestedStructures(List<String> typesNestedStructures) {
        this.typesNestedStructures = typesNestedStructures;
    }
}
