/*
 * Holds four boolean flags for how an action runs: apply, pck, postponed and old mode. The
 * constructor sets only the apply flag, so the other three start false and change only through
 * their setters.
 */
package org.apache.ddlutils.util;

public class ActionMode {

    private boolean isPckMode;
    private boolean isPostponedMode;
    private boolean isApply;
    private boolean isOldMode;

    public ActionMode(boolean isApply) {
        this.isApply = isApply;
    }

    public boolean isApply() {
        return this.isApply;
    }

    public void setApply(boolean apply) {
        isApply = apply;
    }

    public boolean isPckMode() {
        return isPckMode;
    }

    public void setPckMode(boolean pckMode) {
        isPckMode = pckMode;
    }

    public boolean isPostponedMode() {
        return isPostponedMode;
    }

    public void setPostponedMode(boolean postponedMode) {
        isPostponedMode = postponedMode;
    }

    public boolean isOldMode() {
        return isOldMode;
    }

    /**
     * The value is stored in isOldMode, though the parameter is named notDDLMode.
     */
    public void setOldMode(boolean notDDLMode) {
        isOldMode = notDDLMode;
    }

}
