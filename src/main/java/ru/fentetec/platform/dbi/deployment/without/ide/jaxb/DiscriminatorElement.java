/*
 * Property element that reports the CLASS_ID model column type and adds itself through
 * addClassIdColumn rather than the inherited property handling.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class DiscriminatorElement extends PropertyElement {

    @Override
    public DeployerUtils.ModelColumnType getModelColumnType() {
        return DeployerUtils.ModelColumnType.CLASS_ID;
    }

    /**
     * The discriminator always becomes the table's class-id column.
     */
    @Override
    public void addColumn(Table table) {
        addClassIdColumn(table);
    }
}
