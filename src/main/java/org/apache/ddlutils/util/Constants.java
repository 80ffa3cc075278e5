/*
 * Non-instantiable holder of the platform line separator, defaulting to "\n".
 */
package org.apache.ddlutils.util;

public final class Constants {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    private Constants() {
    }

}
