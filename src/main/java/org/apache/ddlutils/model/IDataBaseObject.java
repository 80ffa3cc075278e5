/*
 * Marker interface that makes model objects Serializable. It declares no methods.
 */
package org.apache.ddlutils.model;

import java.io.Serializable;

public interface IDataBaseObject extends Serializable {
}
