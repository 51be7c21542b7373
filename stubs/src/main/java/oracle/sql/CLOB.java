package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for Oracle's oracle.sql.CLOB (Oracle Database cannot run here). The connections of the
 * stand-in {@link oracle.jdbc.OracleDriver} hand CLOB columns out as this class, storing in H2.
 * Only what the project calls does work: getCharacterStream, getCharacterOutputStream, isOpen,
 * close, length and truncate (the stand-in's DBMS_LOB.TRIM).
 */
public class CLOB extends LobLocator implements Clob {

    public CLOB(Connection conx, String table, String column, String where, Object[] params, Clob fetched) throws SQLException {
        // a located LOB is read from its row when needed: only an unlocated one keeps a copy
        super(conx, table, column, where, params, table == null ? fetched.getSubString(1, (int) fetched.length()) : null);
    }

    protected Object read(ResultSet rs) throws SQLException {
        return rs.getString(1);
    }

    private String _text() throws SQLException {
        return (String) content();
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader(_text());
    }

    /**
     * Writes from the first character on, as Oracle does: characters past those written stay
     * until a trim. What is written is stored in the row on flush and on close.
     */
    public Writer getCharacterOutputStream() throws SQLException {
        return new Writer() {
            private final StringBuilder _written = new StringBuilder();

            public void write(char[] c, int off, int len) {
                _written.append(c, off, len);
            }
            public void flush() throws IOException {
                try {
                    String old = _text();
                    String now = _written.toString();
                    store(old.length() > now.length() ? now + old.substring(now.length()) : now);
                } catch (SQLException sqlEx) {
                    throw new IOException(sqlEx);
                }
            }
            public void close() throws IOException {
                flush();
            }
        };
    }

    public long length() throws SQLException {
        return _text().length();
    }

    public void truncate(long len) throws SQLException {
        String text = _text();
        if (len < text.length()) store(text.substring(0, (int) len));
    }

    public String getSubString(long pos, int length) throws SQLException { throw unsupported(); }
    public InputStream getAsciiStream() throws SQLException { throw unsupported(); }
    public long position(String searchstr, long start) throws SQLException { throw unsupported(); }
    public long position(Clob searchstr, long start) throws SQLException { throw unsupported(); }
    public int setString(long pos, String str) throws SQLException { throw unsupported(); }
    public int setString(long pos, String str, int offset, int len) throws SQLException { throw unsupported(); }
    public OutputStream setAsciiStream(long pos) throws SQLException { throw unsupported(); }
    public Writer setCharacterStream(long pos) throws SQLException { throw unsupported(); }
    public void free() throws SQLException { }
    public Reader getCharacterStream(long pos, long length) throws SQLException { throw unsupported(); }
}
