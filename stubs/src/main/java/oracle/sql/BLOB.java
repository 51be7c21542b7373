package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Stand-in for Oracle's oracle.sql.BLOB (Oracle Database cannot run here). The connections of the
 * stand-in {@link oracle.jdbc.OracleDriver} hand BLOB columns out as this class, storing in H2.
 * Only what the project calls does work: getBinaryStream, getBinaryOutputStream, isOpen, close,
 * length and truncate (the stand-in's DBMS_LOB.TRIM).
 */
public class BLOB extends LobLocator implements Blob {

    public BLOB(Connection conx, String table, String column, String where, Object[] params, Blob fetched) throws SQLException {
        // a located LOB is read from its row when needed: only an unlocated one keeps a copy
        super(conx, table, column, where, params, table == null ? fetched.getBytes(1, (int) fetched.length()) : null);
    }

    protected Object read(ResultSet rs) throws SQLException {
        return rs.getBytes(1);
    }

    private byte[] _bytes() throws SQLException {
        return (byte[]) content();
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(_bytes());
    }

    /**
     * Writes from the first byte on, as Oracle does: bytes past those written stay until a trim.
     * What is written is stored in the row on flush and on close.
     */
    public OutputStream getBinaryOutputStream() throws SQLException {
        return new ByteArrayOutputStream() {
            public void flush() throws IOException {
                try {
                    byte[] old = _bytes();
                    byte[] now = toByteArray();
                    if (old.length > now.length) {
                        now = Arrays.copyOf(now, old.length);
                        System.arraycopy(old, count, now, count, old.length - count);
                    }
                    store(now);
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
        return _bytes().length;
    }

    public void truncate(long len) throws SQLException {
        byte[] bytes = _bytes();
        if (len < bytes.length) store(Arrays.copyOf(bytes, (int) len));
    }

    public byte[] getBytes(long pos, int length) throws SQLException { throw unsupported(); }
    public long position(byte[] pattern, long start) throws SQLException { throw unsupported(); }
    public long position(Blob pattern, long start) throws SQLException { throw unsupported(); }
    public int setBytes(long pos, byte[] bytes) throws SQLException { throw unsupported(); }
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException { throw unsupported(); }
    public OutputStream setBinaryStream(long pos) throws SQLException { throw unsupported(); }
    public void free() throws SQLException { }
    public InputStream getBinaryStream(long pos, long length) throws SQLException { throw unsupported(); }
}
