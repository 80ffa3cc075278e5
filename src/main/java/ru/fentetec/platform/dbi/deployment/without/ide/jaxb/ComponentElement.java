/*
 * Component that groups nested many-to-one, property and component elements. Adding it to a table
 * adds each child instead of itself. Each child receives this element's deploy info, its struct id
 * as the column struct name, and a path of structure types that starts with the table's class id
 * and grows by one struct id per nesting level.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.logging.LogManager;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ComponentElement extends ColumnElement {

    protected final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(ComponentElement.class);
    
    private List<ColumnElement> columns;

    public List<ColumnElement> getColumns() {
        if (columns == null) {
            setColumns(new ArrayList<>());
        }
        return columns;
    }

    /**
     * Maps each child XML element name to the ColumnElement subclass JAXB should create for it.
     */
    @XmlElements({ @XmlElement(name = "many-to-one", type = ManyToOneElement.class), 
                   @XmlElement(name = "property", type = PropertyElement.class),
                   @XmlElement(name = "component", type = ComponentElement.class)
                })
    public void setColumns(List<ColumnElement> columns) {
        this.columns = columns;
    }

    @Override
    public DeployerUtils.ModelColumnType getModelColumnType() {
        return DeployerUtils.ModelColumnType.STRUCTURE_ATTRIBUTE;
    }

    /**
     * Seeds an empty path with the table's class id. This changes this element's own list, so a
     * later call keeps the first seed. For example, table class "T" and struct "S1" give children
     * ["T","S1"], and a nested component with struct "S2" then gives its children ["T","S1","S2"].
     */
    @Override
    public void addColumn(Table table) {
        if (getTypesNestedStructures().isEmpty()) {
            getTypesNestedStructures().add(table.getClassId());
        }
        addColumn(table, getTypesNestedStructures());
    }

    public void addColumn(Table table, List<String> typesNestedStructures) {
        // Copies the path so this element's own list stays unchanged. All children share the one
        // extended copy.
        List<String> tempTypesNestedStructures = new ArrayList<>(typesNestedStructures);
        tempTypesNestedStructures.add(getStructId());
        getColumns().forEach(c -> {
            c.setInfoForDeploy(getInfoForDeploy());
            c.setColumnStructName(getStructId());
            c.setTypesNestedStructures(tempTypesNestedStructures);
            // A RuntimeException from one child is logged with the table name and message, and the
            // remaining children are still added.
            try {
                c.addColumn(table);
            } catch (RuntimeException e) {
                deploymentLogger.error(String.format(Messages.getString("ColumnNotAddedToTable"), table.getName(), e.getMessage()));
            }
        });
    }
}
