/*
 * Base model object that keeps its identifiers as string entries in one mutable metadata map. Each
 * getter and setter pair reads or overwrites one fixed key. Because the map can be swapped through
 * setMetaInfo, the getters always reflect whatever map is current. Entries never set read back as
 * null.
 */
package org.apache.ddlutils.model;

import java.util.HashMap;
import java.util.Map;

public class DataBaseObject implements IDataBaseObject {

  private static final long serialVersionUID = -2552809756914631526L;

  /**
   * Fixed map keys. Changing one makes values stored under the old key unreachable through the
   * accessors.
   */
  private static final String CLASS_ID = "class-id";
  private static final String PARENT_CLASS_ID = "parent-class-id";
  private static final String COMPONENT_STRUCT_ID = "component-struct-id";
  private static final String COLUMN_QUAL = "column-qual";

  /**
   * getMetaInfo hands out this live map, so a caller's changes to it show up through the id
   * getters.
   */
  private Map<String, String> metaInfo = new HashMap<>();

  private void addInfo(String key, String info) {
    metaInfo.put(key, info);
  }

  public Map<String, String> getMetaInfo() {
    return metaInfo;
  }

  public void setMetaInfo(Map<String, String> metaInfo) {
    this.metaInfo = metaInfo;
  }

  public String getClassId() {
    return metaInfo.get(CLASS_ID);
  }

  public void setClassId(String id) {
    addInfo(CLASS_ID, id);
  }

  public String getComponentStructId() {
    return metaInfo.get(COMPONENT_STRUCT_ID);
  }

  public void setComponentStructId(String id) {
    addInfo(COMPONENT_STRUCT_ID, id);
  }

  public String getParentClassId() {
    return metaInfo.get(PARENT_CLASS_ID);
  }

  public void setParentClassId(String parentClassId) {
    addInfo(PARENT_CLASS_ID, parentClassId);
  }

  public String getColumnQual() {
    return metaInfo.get(COLUMN_QUAL);
  }

  public void setColumnQual(String columnQual) {
    addInfo(COLUMN_QUAL, columnQual);
  }
}
