/*
 * Contract for a deployer: connection details and the date-time generation flag are set through
 * setters, run returns a list of DBIElementException, and the package file path is ignored unless
 * overridden.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

import java.util.List;

import org.apache.ddlutils.DBIElementException;

public interface IDeployer {

    public List<DBIElementException> run();
    
    void setConnectionData(String url, String user, String pwd, String schema);

    void setGenDateTimeJava(boolean genDateTimeJava);
    
    default void setPckFilePath(String pckFilePath) {
        // nothing needs to be done
    }    
}
