package com.solmevo.r01f.sql;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.sql.Blob;
import java.sql.Clob;
import java.util.Iterator;
import java.util.Map;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Módulo de soporte a los LOBs de la aplicación, tanto CLOBs como BLOBs
 */
final class LOBHelpper {

    // Indica si los LOBs vienen envueltos por los wrappers de Weblogic
    private static final boolean isWeblogic = XMLProperties.getBoolean("r01ft", "database/useWeblogicLOBS");

    /**
     * Obtiene el CLOB de Oracle, desenvolviendo el wrapper de Weblogic si procede
     * @param clob
     * @return
     */
    static CLOB castClob(Clob clob) {
        // The flag is read once, when the class loads. If it is true, the argument must be a
        // Weblogic wrapper, or a ClassCastException occurs.
        if (isWeblogic) {
            return (CLOB) ((weblogic.jdbc.wrapper.Clob) clob).getVendorObj();
        }
        else {
            // The argument must already be an Oracle CLOB. A null is returned as null.
            return (CLOB) clob;
        }
    }

    /**
     * Obtiene el BLOB de Oracle, desenvolviendo el wrapper de Weblogic si procede
     * @param blob
     * @return
     */
    static BLOB castBlob(Blob blob) {
        if (isWeblogic) {
            return (BLOB) ((weblogic.jdbc.wrapper.Blob) blob).getVendorObj();
        }
        else {
            return (BLOB) blob;
        }
    }

    /**
     * @param tableName
     * @param lobColumnName
     * @param pk
     * @return
     */
    static String composeSelectForUpdateSQL(String tableName, String lobColumnName, Map pk) {
        // Names are concatenated as given. With keys ID and VER the result is "SELECT DOC FROM T
        // WHERE ID = ? AND VER = ?  FOR UPDATE".
        String sqlBlock = "SELECT " + lobColumnName + " " +
                          "FROM " + tableName + " " +
                          "WHERE ";

        // Generar la cláusula WHERE
        Iterator it = pk.keySet().iterator();
        while (it.hasNext())
        {
            sqlBlock += (String) it.next() + " = ? ";
            if (it.hasNext())
                sqlBlock += "AND ";
        }
        // FOR UPDATE locks the row until the transaction commits or rolls back.
        sqlBlock += " FOR UPDATE";

        return sqlBlock;

    }

    /**
     * @param tableName
     * @param lobColumnName
     * @param pk
     * @return
     */
    static String composeSelectSQL(String tableName, String lobColumnName, Map pk) {
        String sql = "SELECT " + lobColumnName + " " +
                     "FROM " + tableName + " " +
                     "WHERE ";

        // Generar la cláusula WHERE
        Iterator it = pk.keySet().iterator();
        while (it.hasNext())
        {
            sql += (String) it.next() + " = ? ";
            if (it.hasNext())
                sql += "AND ";
        }

        return sql;
    }

}
