/*
 * Writes bytes into one Oracle BLOB cell. It selects the row with SQL from
 * LOBHelpper.composeSelectForUpdateSQL and writes through the BLOB's binary output stream. Each
 * write also adds to a byte count. close flushes and closes the stream, then calls DBMS_LOB.TRIM
 * with that count, so bytes beyond what was written, e.g. left over from a longer earlier value,
 * are cut off. Auto-commit is switched off before the select. When endConnection is set, close
 * commits if the trim succeeded, otherwise rolls back, and then closes the connection.
 */
package com.solmevo.r01f.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import oracle.sql.BLOB;

public class BLOBOutputStream
     extends OutputStream {
    
    Connection _conx = null;
    boolean _endConnection = true;
    String _tableName = null;
    String _lobColumnName = null;
    Map _pk = null;
    
    private Statement _stmtBlock = null;
    private ResultSet _rsBlock = null;
    private BLOB _blob = null;

    private OutputStream _blobOutputStream = null;
    /**
     * Running total of bytes written; it becomes the new BLOB length in _truncateBLOB. For
     * example, writing 10 bytes over a 50-byte BLOB trims it to 10.
     */
    private long _blobSize = 0;
    
	/**
	 * On failure the constructor closes the result set and statement. It rolls back and closes the
	 * connection only if it owns it. A caller-owned connection is left with auto-commit off.
	 */
	BLOBOutputStream(final Connection conx,final boolean endConnection,
                     final String tableName,final String lobColumnName,final Map pk) throws SQLException {
        _conx = conx;
        _endConnection = endConnection;
        _tableName = tableName;
        _lobColumnName = lobColumnName;
        _pk = pk;
        try {
            _blobOutputStream = _obtainBLOBOutputStream();
        } catch (SQLException sqlEx) {
            if (_rsBlock != null) try { _rsBlock.close(); } catch (SQLException e) {}
            if (_stmtBlock != null) try { _stmtBlock.close(); } catch (SQLException e) {}
            _rsBlock = null;
            _stmtBlock = null;
            _blob = null;
            if (_endConnection && _conx != null) {
                try {
                    _conx.rollback();
                    BDConnectionHelpper.closeConnection(_conx);
                } catch (SQLException e) {}
                _conx = null;
            }
            throw sqlEx;
        }
	}
	
    
    public void finalize() {
        try {
            close();
        } catch (Exception e) {}
    }
    
    public void write(int b) throws IOException {
        if (_blobOutputStream == null) throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
        _blobOutputStream.write(b);
        // write(int) stores a single byte, so the count grows by exactly one.
        _blobSize = _blobSize + 1;
    }
    
    public void write(byte[] b, int off, int len) throws IOException {
        if (_blobOutputStream == null) throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
        _blobOutputStream.write(b,off,len);
        // Counts len, not the array size: write(buf, 4, 6) adds 6. An OutputStream write either
        // writes all len bytes or throws.
        _blobSize = _blobSize + len;
    }

    public void write(byte[] b) throws IOException {
        if (_blobOutputStream == null) throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
        _blobOutputStream.write(b);
        _blobSize = _blobSize + b.length;
    }

    public void flush() throws IOException {
        if (_blobOutputStream == null) throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
        _blobOutputStream.flush();
    }
    
    /**
     * Throws if already closed, so a second close fails instead of being ignored; finalize
     * swallows that.
     */
    public void close() throws IOException {
        if (_blobOutputStream == null) throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
        boolean ok = false;
        try {
                _blobOutputStream.flush();
                _blobOutputStream.close();
                // Nulled before trimming, so a trim failure still leaves this stream marked
                // closed.
                _blobOutputStream = null;
        
           
                _truncateBLOB();
                // ok is set only after the trim succeeds; it decides between commit and rollback
                // below.
                ok = true;
             
        
        } catch(SQLException sqlEx) {
            // An IOException from flush or close is not caught here. The finally block still runs
            // with ok false and rolls back.
            throw new IOException("Error SQL al cerrar el BLOB: No se ha podido comprimir...\n" + sqlEx.toString());
        } finally {
        
            try {
                if (_blob != null) {
                    if (_blob.isOpen()) _blob.close();
                    _blob = null;
                }
                // The result set is closed only inside this branch, after its statement.
                if (_stmtBlock != null) {
                    _stmtBlock.close();
                    _stmtBlock = null;
                    if (_rsBlock != null) {
                        _rsBlock.close();
                        _rsBlock = null;
                    }
                }
                if (_endConnection) {
                    if (_conx != null) {
                        // When the connection is not owned, nothing is committed here and the
                        // caller must commit or roll back.
                        if (ok) _conx.commit();
                        else _conx.rollback();
                        BDConnectionHelpper.closeConnection(_conx);
                        _conx = null;
                    }
                }
            } catch(SQLException sqlEx) {
                throw new IOException("Error SQL cerrar el BLOB: No se ha cerrar algun recurso...\n" + sqlEx.toString());
            }  
        }
    }
    
    
    
    OutputStream _obtainBLOBOutputStream() throws SQLException {
        // Without this, the write and the trim would not share one transaction that close can
        // commit or roll back.
        _conx.setAutoCommit(false);
        
        String sqlBlock = LOBHelpper.composeSelectForUpdateSQL(_tableName, _lobColumnName, _pk);

        PreparedStatement stmtBlock = _conx.prepareStatement(sqlBlock);
        _stmtBlock = stmtBlock;
        int i = 1;
        // Binding follows the same rule as the map: one string per placeholder, in values()
        // iteration order, starting at 1.
        for (Iterator it = _pk.values().iterator(); it.hasNext(); i++)
            stmtBlock.setString(i, (String) it.next());
        // The boolean result is not needed; the rows are read through getResultSet.
        stmtBlock.execute();
        _rsBlock = _stmtBlock.getResultSet();

        // Only the first row is used; no row means the key matched nothing, and construction
        // fails.
        if (_rsBlock.next()) {
            _blob = LOBHelpper.castBlob(_rsBlock.getBlob(_lobColumnName));
            if (_blob == null)
                throw new SQLException("No se ha podido obtener un BLOB de la columna '" + _lobColumnName + "' de la tabla '" + _tableName + "'. "
                               + "Probablemente antes hay que inicializar el BLOB con un EMPTY_BLOB()");

            return _blob.getBinaryOutputStream();
        
        } else {
            throw new SQLException("No se ha encontrado la fila que contiene el CLOB. Es correcta la clave primaria suministrada?");
        }
    }
    
    // Cuts the BLOB down to the number of bytes written through this stream
    void _truncateBLOB() throws SQLException{
        
        PreparedStatement stmtTrim = null;
        try {
            // The length is concatenated into the PL/SQL text; the BLOB locator comes again from
            // the result set that the write used.
            stmtTrim = _conx.prepareCall("BEGIN DBMS_LOB.TRIM(?," + _blobSize + "); END;");
            stmtTrim.setBlob(1, _rsBlock.getBlob(_lobColumnName));
            stmtTrim.execute();
        } finally {
            // Closed in finally so a failed trim still releases the statement; the SQLException
            // still reaches close.
            if (stmtTrim != null) stmtTrim.close();
            stmtTrim = null;
        }
    }
}
