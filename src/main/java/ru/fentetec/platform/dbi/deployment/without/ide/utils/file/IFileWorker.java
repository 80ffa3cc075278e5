/*
 * Lets deployers read an archive's class mappings, its indexes, constraints, nested tables and
 * view DDL per class, and its partition profiles without knowing how the archive is stored. Index
 * sets and view DDL come back as sets; view DDL is sorted.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.utils.file;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassConstraint;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassIndex;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassNestedTable;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassPartProfile;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;

/**
 * The files of an archive. The maps are keyed by class id, the partition profiles by their id.
 */
public interface IFileWorker {

  /**
   * Shared by every implementation as a constant of the interface.
   */
  String RESOURCE_PATH_INDEX = "indexes/";

  List<HibernateClass> getMappings();

  Map<String, Set<ClassIndex>> getAllIndexes();

  Map<String, List<ClassConstraint>> getAllConstraints();

  Map<String, ClassNestedTable> getAllNestedTables();

  Map<String, ClassPartProfile> getAllPartProfiles();

  Map<String, SortedSet<ClassViewDdl>> getAllViewDdl();
}
