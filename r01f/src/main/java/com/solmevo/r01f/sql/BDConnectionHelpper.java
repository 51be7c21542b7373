package com.solmevo.r01f.sql;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Conexiones a base de datos de una aplicacion. Sus datos estan en el fichero de propiedades de la
 * aplicacion, una seccion por conexion:
 * <pre>
 * &lt;database&gt;
 *     &lt;connection name="test"&gt;
 *         &lt;driver&gt;clase del driver JDBC&lt;/driver&gt;
 *         &lt;url&gt;url JDBC&lt;/url&gt;
 *         &lt;user&gt;usuario&lt;/user&gt;
 *         &lt;password&gt;password&lt;/password&gt;
 *     &lt;/connection&gt;
 * &lt;/database&gt;
 * </pre>
 * Only url is required; the driver is loaded when given, user and password are passed when given.
 */
public final class BDConnectionHelpper {

    private BDConnectionHelpper() {
    }

    /**
     * Obtiene las propiedades de una conexion de la aplicacion
     * @param appCode codigo de aplicacion
     * @param conxName nombre de la conexion (atributo name de database/connection)
     * @return las propiedades de la conexion
     * @throws SQLException si la conexion no esta definida
     */
    public static Properties obtainConnectionProperties(final String appCode, final String conxName) throws SQLException {
        Properties conxProps = XMLProperties.getProperties(appCode, "database/connection[@name='" + conxName + "']");
        if (conxProps == null || conxProps.getProperty("url") == null)
            throw new SQLException("No se ha definido la conexion '" + conxName + "' (database/connection[@name='" + conxName + "']/url) en las propiedades de la aplicacion " + appCode);
        return conxProps;
    }

    /**
     * Abre una conexion a partir de sus propiedades (driver, url, user, password)
     */
    public static Connection openConnection(final Properties conxProps) throws SQLException {
        if (conxProps == null || conxProps.getProperty("url") == null)
            throw new SQLException("No se ha definido la url de la conexion a base de datos");
        if (conxProps.getProperty("driver") != null) {
            try {
                Class.forName(conxProps.getProperty("driver"));
            } catch (ClassNotFoundException cnfEx) {
                throw new SQLException("No se encuentra el driver JDBC " + conxProps.getProperty("driver"), cnfEx);
            }
        }
        Properties info = new Properties();
        if (conxProps.getProperty("user") != null) info.setProperty("user", conxProps.getProperty("user"));
        if (conxProps.getProperty("password") != null) info.setProperty("password", conxProps.getProperty("password"));
        return DriverManager.getConnection(conxProps.getProperty("url"), info);
    }

    /**
     * Cierra una conexion
     */
    public static void closeConnection(final Connection conx) throws SQLException {
        if (conx != null && !conx.isClosed()) conx.close();
    }
}
