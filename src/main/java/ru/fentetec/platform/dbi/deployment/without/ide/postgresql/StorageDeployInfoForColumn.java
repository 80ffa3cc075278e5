/*
 * Carries the context a column element uses while adding its column to its class's table: the
 * class, the model read from the database, the resolved mappings, the tables being built, two type
 * options, the constraint-validation choice and the shared C2O view map. Every field is final and
 * set only by the constructor. The maps and the list are held by reference, so addViewC2OData
 * changes the very map the caller passed in, and other holders of that map see the additions.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ValidateConstraints;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2OData;

/**
 * What a column element needs while it adds its column to the table of its class.
 */
public class StorageDeployInfoForColumn {

  private final HibernateClass hibernateClass;
  private final Database currentModel;
  private final Map<String, HibernateClass> resolvedMappings;
  /**
   * The tables the column is added to; getTables hands out this same map.
   */
  private final Map<String, Table> tables;
  private final boolean identifiersWithoutPrecision;
  private final boolean genDateTimeJava;
  private final List<ValidateConstraints> validateConstraints;
  /**
   * C2O view data grouped by target class id; it is shared with the caller and filled through
   * addViewC2OData.
   */
  private final Map<String, List<ViewC2OData>> dataViewC2O;

  public StorageDeployInfoForColumn(HibernateClass hibernateClass, Database currentModel,
      Map<String, HibernateClass> resolvedMappings, Map<String, Table> tables, boolean identifiersWithoutPrecision,
      boolean genDateTimeJava, List<ValidateConstraints> validateConstraints,
      Map<String, List<ViewC2OData>> dataViewC2O) {
    this.hibernateClass = hibernateClass;
    this.currentModel = currentModel;
    this.resolvedMappings = resolvedMappings;
    this.tables = tables;
    this.identifiersWithoutPrecision = identifiersWithoutPrecision;
    this.genDateTimeJava = genDateTimeJava;
    this.validateConstraints = validateConstraints;
    this.dataViewC2O = dataViewC2O;
  }

  public HibernateClass getHibernateClass() {
    return hibernateClass;
  }

  public Database getCurrentModel() {
    return currentModel;
  }

  public Map<String, HibernateClass> getResolvedMappings() {
    return resolvedMappings;
  }

  public Map<String, Table> getTables() {
    return tables;
  }

  public boolean isIdentifiersWithoutPrecision() {
    return identifiersWithoutPrecision;
  }

  public boolean isGenDateTimeJava() {
    return genDateTimeJava;
  }

  /**
   * A constraint is made NOT VALID unless -validate-constraints names ALL or its kind.
   */
  public boolean isConstraintNotValid(ValidateConstraints kind) {
    // Worked cases: a null list gives true for every kind; [FK] gives false for FK and true for
    // CHECK; [ALL] gives false for every kind. An empty list also gives true, because it contains
    // neither ALL nor the kind.
    return validateConstraints == null
      || !(validateConstraints.contains(ValidateConstraints.ALL) || validateConstraints.contains(kind));
  }

  /**
   * Registers a reference column for the C2O view of the class it refers to.
   */
  public void addViewC2OData(ViewC2OData data) {
    // The first entry for a target class creates its list; later entries, equal ones included, are
    // appended in call order.
    dataViewC2O.computeIfAbsent(data.getTargetClassId(), k -> new ArrayList<>()).add(data);
  }
}
