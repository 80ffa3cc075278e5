package org.apache.ddlutils.platform.postgresql;

import org.apache.ddlutils.model.Index;

/**
 * PostgreSQL 15 and later: a unique index may treat nulls as equal.
 */
public class PostgreSql15Platform extends PostgreSqlPlatform {

  @Override
  protected String getIndexOptions(Index index) {
    return index.isUnique() && index.isNullsNotDistinct() ? " NULLS NOT DISTINCT" : "";
  }
}
