package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.DelayedActionsType;

/**
 * Delayed change which should be performed later.
 *
 */
public interface PostponedChange {

    /**
     * Type and group of the delayed action.
     */
    DelayedActionsType getActionType();

    /**
     * Flag fixed at construction that marks the change for removal.
     */
    boolean isNeedRemove();

}
