package oracle.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Part of the stand-in for the Oracle JDBC client layer (see {@link BLOB}): what the Oracle LOB
 * locator does for the project, on H2. It remembers the row a LOB was fetched from (table, column,
 * WHERE clause and its bound values), reads the LOB's current content from there and stores new
 * content there, on the connection that fetched it, so writes join that connection's transaction.
 * A LOB fetched by any other query keeps the content it was fetched with and cannot be written.
 */
public abstract class LobLocator {

    private final Connection _conx;
    private final String _selectSQL;
    private final String _updateSQL;
    private final Object[] _params;
    private final Object _fetched;

    /** table and where are null when the LOB was not fetched as "SELECT ... FROM table WHERE ...". */
    protected LobLocator(Connection conx, String table, String column, String where, Object[] params, Object fetched) {
        _conx = conx;
        _selectSQL = table == null ? null : "SELECT " + column + " FROM " + table + " WHERE " + where;
        _updateSQL = table == null ? null : "UPDATE " + table + " SET " + column + " = ? WHERE " + where;
        _params = params;
        _fetched = fetched;
    }

    /** The content now stored in the row: byte[] for a BLOB, String for a CLOB. */
    protected Object content() throws SQLException {
        if (_selectSQL == null) return _fetched;
        try (PreparedStatement stmt = _prepare(_selectSQL, 1)) {
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) throw new SQLException("The row that held the LOB is gone: " + _selectSQL);
                return read(rs);
            }
        }
    }

    /** Column 1 of the row as byte[] (BLOB) or String (CLOB). */
    protected abstract Object read(ResultSet rs) throws SQLException;

    /** Replaces the whole content stored in the row. */
    protected void store(Object content) throws SQLException {
        if (_updateSQL == null) throw new SQLException("This LOB was not fetched from a single row of a table, so it cannot be written");
        try (PreparedStatement stmt = _prepare(_updateSQL, 2)) {
            stmt.setObject(1, content);
            stmt.executeUpdate();
        }
    }

    private PreparedStatement _prepare(String sql, int firstParam) throws SQLException {
        PreparedStatement stmt = _conx.prepareStatement(sql);
        for (int i = 0; i < _params.length; i++) stmt.setObject(firstParam + i, _params[i]);
        return stmt;
    }

    /** A LOB is open only between Oracle's open() and close(), which nothing here calls. */
    public boolean isOpen() throws SQLException {
        return false;
    }

    public void close() throws SQLException {
    }

    /** Cuts the content to its first len bytes or characters (what DBMS_LOB.TRIM does). */
    public abstract void truncate(long len) throws SQLException;

    /** The methods of java.sql.Blob and Clob that no caller uses. */
    protected static SQLException unsupported() {
        return new java.sql.SQLFeatureNotSupportedException("Not in the Oracle LOB stand-in");
    }
}
