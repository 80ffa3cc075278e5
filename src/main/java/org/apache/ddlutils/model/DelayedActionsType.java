/*
 * Action types grouped into two enums behind one interface, with group names as string constants.
 * SET_NOT_NULL exists in both groups, so a type is identified by its group and its name together.
 */
package org.apache.ddlutils.model;

public interface DelayedActionsType {

  public static final String CREATE_RESTRICTIONS = "CREATE_RESTRICTIONS";
  public static final String FILL_SYSTEM_COLUMNS = "FILL_SYSTEM_COLUMNS";

  String getActionGroup();

  String getActionType();

  public enum FillSystemColumns implements DelayedActionsType {
    FILL_COLLECTION, SET_NOT_NULL, FILL_DUPLICATE;

    private final String actionGroup = FILL_SYSTEM_COLUMNS;

    @Override
    public String getActionGroup() {
      return FILL_SYSTEM_COLUMNS;
    }

    @Override
    public String getActionType() {
      // The constant's own name, as the type string that DelayedAction.setType accepts.
      return name();
    }
  }

  public enum CreateRestrictions implements DelayedActionsType {
    CREATE_INDEX, SET_NOT_NULL;

    private final String actionGroup = CREATE_RESTRICTIONS;

    public String getActionGroup() {
      return CREATE_RESTRICTIONS;
    }

    public String getActionType() {
      return name();
    }
  }
}
