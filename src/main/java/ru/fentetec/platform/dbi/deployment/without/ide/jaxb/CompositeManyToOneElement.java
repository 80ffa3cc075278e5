/*
 * Many-to-one variant that adds itself through addReferenceColumn(table, true) instead of the
 * inherited column logic.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import org.apache.ddlutils.model.Table;

public class CompositeManyToOneElement extends ManyToOneElement {

    @Override
    public void addColumn(Table table) {
        addReferenceColumn(table, true);
    }
}
