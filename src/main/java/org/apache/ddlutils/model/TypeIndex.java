/*
 * Classifies indexes as primary-key, system or user by name pattern, and tests an Index's stored
 * type.
 */
package org.apache.ddlutils.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum TypeIndex {
  PK,
  SYS,
  USER;

  /**
   * SYS type alone is not enough: the name must also be all upper case. Example: "Z#IX_T_COL1"
   * passes and "Z#ix_t_col1" fails.
   */
  public static boolean isSysIndex(Index index) {
    return index != null && index.getTypeIndex().equals(TypeIndex.SYS)
      && index.getName().equals(index.getName().toUpperCase());
  }

  public static boolean isUserIndex(Index index) {
    return index != null && index.getTypeIndex().equals(TypeIndex.USER);
  }

  /**
   * Case-sensitive search that can match anywhere in the name. System patterns are checked first,
   * so a name matching both groups is SYS. Examples: "Z#IX_T_REF1" gives SYS, "PK_Z#T" gives PK,
   * and "IDX_T" gives USER.
   */
  public static TypeIndex getTypeIndexForName(String indexName) {
    Pattern patternColRef = Pattern.compile("Z#IX_.+_REF.+");
    Pattern patternColl = Pattern.compile("Z#IX_.+_COLL.+");
    Pattern patternCol = Pattern.compile("Z#IX_.+_COL.+");

    Matcher matcherColRef = patternColRef.matcher(indexName);
    Matcher matcherColl = patternColl.matcher(indexName);
    Matcher matcherCol = patternCol.matcher(indexName);

    if (matcherColRef.find() || matcherColl.find() || matcherCol.find()) { //это системные индексы
      return SYS;
    } else {
      Pattern patternPk = Pattern.compile("PK_Z#+");
      Matcher matcherPk = patternPk.matcher(indexName);
      if (matcherPk.find())
        return PK;

      return USER;
    }
  }
}
