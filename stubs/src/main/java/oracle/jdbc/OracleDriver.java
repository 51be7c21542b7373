package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for Oracle's JDBC driver oracle.jdbc.OracleDriver (Oracle Database cannot run here):
 * it hands the storage on to H2, embedded. It takes the URLs "jdbc:oracle:h2:REST" and opens the
 * H2 database "jdbc:h2:REST", whose connection goes out through {@link H2OracleBridge}: LOB columns
 * come out as oracle.sql.BLOB and CLOB, and "BEGIN DBMS_LOB.TRIM(?,n); END;" is carried out.
 */
public class OracleDriver implements Driver {

    static final String URL_PREFIX = "jdbc:oracle:h2:";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException sqlEx) {
            throw new ExceptionInInitializerError(sqlEx);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        return H2OracleBridge.wrap(new org.h2.Driver().connect("jdbc:h2:" + url.substring(URL_PREFIX.length()), info));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
