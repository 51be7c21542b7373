package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.LobLocator;

/**
 * Part of the stand-in for the Oracle JDBC client layer (see {@link OracleDriver}): it hands H2's
 * connection, statements and result sets on through proxies that give LOB columns out as
 * oracle.sql.BLOB / CLOB, located at the row of their query, and that carry out the PL/SQL call
 * "BEGIN DBMS_LOB.TRIM(?,n); END;" (H2 has no PL/SQL). Everything else goes to H2 as it is.
 */
final class H2OracleBridge implements InvocationHandler {

    /** A query whose LOBs can be written back: one table and a WHERE clause, maybe FOR UPDATE. */
    private static final Pattern ROW_QUERY = Pattern.compile(
            "\\s*SELECT\\s+.+?\\s+FROM\\s+([\\w.$#\"]+)\\s+WHERE\\s+(.+?)(?:\\s+FOR\\s+UPDATE)?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TRIM_CALL = Pattern.compile(
            "\\s*BEGIN\\s+DBMS_LOB\\.TRIM\\s*\\(\\s*\\?\\s*,\\s*(\\d+)\\s*\\)\\s*;\\s*END\\s*;\\s*",
            Pattern.CASE_INSENSITIVE);

    private final Object _target;       // the H2 object; null for a DBMS_LOB.TRIM call
    private final Connection _conx;     // the H2 connection
    private String _sql;                // a statement's SQL; a result set's query
    private final SortedMap<Integer, Object> _params;  // values bound to a statement; a result set's query
    private long _trimLength = -1;

    private H2OracleBridge(Object target, Connection conx, String sql, SortedMap<Integer, Object> params) {
        _target = target;
        _conx = conx;
        _sql = sql;
        _params = params;
    }

    static Connection wrap(Connection h2) {
        return (Connection) _proxy(Connection.class, new H2OracleBridge(h2, h2, null, new TreeMap<>()));
    }

    private static Object _proxy(Class<?> type, H2OracleBridge handler) {
        return Proxy.newProxyInstance(H2OracleBridge.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (_trimLength >= 0) return _trimCall(name, args);
        Matcher trim = name.equals("prepareCall") ? TRIM_CALL.matcher((String) args[0]) : null;
        if (trim != null && trim.matches()) {
            H2OracleBridge call = new H2OracleBridge(null, _conx, null, new TreeMap<>());
            call._trimLength = Long.parseLong(trim.group(1));
            return _proxy(CallableStatement.class, call);
        }
        Object result;
        try {
            result = method.invoke(_target, args);
        } catch (InvocationTargetException itEx) {
            throw itEx.getCause();
        }
        if (_target instanceof PreparedStatement && name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
            _params.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
        } else if (name.equals("clearParameters")) {
            _params.clear();
        } else if (_target instanceof Statement && name.startsWith("execute") && args != null && args[0] instanceof String) {
            _sql = (String) args[0];
        }
        if (result instanceof Statement && _target instanceof Connection) {
            return _proxy(method.getReturnType(), new H2OracleBridge(result, _conx, args != null && args[0] instanceof String ? (String) args[0] : null, new TreeMap<>()));
        }
        if (result instanceof ResultSet && _target instanceof Statement) {
            return _proxy(ResultSet.class, new H2OracleBridge(result, _conx, _sql, new TreeMap<>(_params)));
        }
        if ((result instanceof Blob || result instanceof Clob) && _target instanceof ResultSet) {
            return _locate(result, args[0]);
        }
        return result;
    }

    /** The LOB as the Oracle type, located at its row when the query reads one row of one table. */
    private LobLocator _locate(Object lob, Object columnRef) throws SQLException {
        String column = columnRef instanceof String ? (String) columnRef
                                                    : ((ResultSet) _target).getMetaData().getColumnName((Integer) columnRef);
        Matcher row = _sql == null ? null : ROW_QUERY.matcher(_sql);
        boolean located = row != null && row.matches();
        String table = located ? row.group(1) : null;
        String where = located ? row.group(2) : null;
        Object[] params = _params.values().toArray();
        return lob instanceof Blob ? new BLOB(_conx, table, column, where, params, (Blob) lob)
                                   : new CLOB(_conx, table, column, where, params, (Clob) lob);
    }

    /** DBMS_LOB.TRIM(lob, n): the LOB bound to the first parameter is cut to n bytes or characters. */
    private Object _trimCall(String name, Object[] args) throws SQLException {
        switch (name) {
            case "setBlob":
            case "setClob":
            case "setObject":
                _params.put((Integer) args[0], args[1]);
                return null;
            case "execute":
                ((LobLocator) _params.get(1)).truncate(_trimLength);
                return false;
            case "close":
                return null;
            default:
                throw new SQLFeatureNotSupportedException(name + " on the stand-in's DBMS_LOB.TRIM call");
        }
    }
}
