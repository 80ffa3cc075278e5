/*
 * Adds monthly range partitions to the audit tables of the schema. A table qualifies when it is
 * range-partitioned on a DATE or TIMESTAMP column, its upper-case name contains AUD, and its
 * partition values lack the first two bounds. Such a table has its partitioning replaced with all
 * three bounds, and the partition DDL is deployed as the audit_partitions script.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.sql.Connection;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.alteration.CreateTablePartitionsChange;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.PartitioningInfo;
import org.apache.ddlutils.model.PartitioningInfo.PartitionType;
import org.apache.ddlutils.model.Table;

/**
 * Audit journal tables (partitioned by RANGE on a date or timestamp column, AUD in the name) get
 * the missing monthly partitions of the current and the next month.
 */
public class AuditPartitionDeployer extends AbstractBaseDbiDeployer {

  @Override
  protected void deploy(Connection connection) throws Exception {
    ScriptsDeployer scripts = createScriptsDeployer(connection);
    // The first days of this month and of the next two, as ISO yyyy-mm-dd text. Consecutive pairs
    // bound the partitions of the current and the next month.
    LocalDate month = LocalDate.now().withDayOfMonth(1);
    List<String> bounds = List.of(month.toString(), month.plusMonths(1).toString(), month.plusMonths(2).toString());
    for (Table table : platform.readModelFromDatabase(connection, schema).getTables()) {
      PartitioningInfo partitioning = table.getPartitioningInfo();
      Column column = partitioning == null ? null : partitioning.getColumn();
      if (column != null && partitioning.getType() == PartitionType.RANGE && table.getName().toUpperCase().contains("AUD")
        && (column.getTypeCode() == Types.DATE || column.getTypeCode() == Types.TIMESTAMP)
        && !partitioning.getValues().containsAll(bounds.subList(0, 2))) {
        table.setPartitioningInfo(new PartitioningInfo(PartitionType.RANGE, column, bounds));
        scripts.deploy("audit_partitions", platform.getChangeSql(new CreateTablePartitionsChange(table)),
          table.getName(), DBITbpException::new);
      }
    }
  }
}
