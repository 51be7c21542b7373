/*
 * Streams the bytes of one Oracle BLOB cell, found by a primary-key lookup, as an ordinary
 * InputStream. The constructor builds the SELECT with LOBHelpper and binds each key value as a
 * string. It takes the BLOB from the first row and keeps that BLOB's binary stream. Every read,
 * skip and available call forwards to that stream, and returns -1 (0 for available) once close has
 * nulled it. close releases the stream, then the BLOB, result set and statement, and releases the
 * connection only when endConnection was set.
 */
package com.solmevo.r01f.sql;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import oracle.sql.BLOB;

public class BLOBInputStream
     extends InputStream {
    
    Connection _conx = null;
    /**
     * When true, close hands the connection to BDConnectionHelpper.closeConnection; when false the
     * caller keeps ownership of it.
     */
    boolean _endConnection = true;
    String _tableName = null;
    String _lobColumnName = null;
    /**
     * Only values() is used for binding, one value per placeholder starting at 1, in the map's
     * iteration order.
     */
    Map _pk = null;
    
    PreparedStatement _stmtRead = null;
    ResultSet _rsRead = null;
    BLOB _blob = null;
    
    private InputStream _blobInputStream = null;

    /**
     * If opening the BLOB fails, everything acquired so far is released before the SQLException is
     * rethrown. That includes the connection when endConnection is true.
     */
    BLOBInputStream(final Connection conx,final boolean endConnection,
                     final String tableName,
                       final String lobColumnName,
                         final Map pk) throws SQLException {
        _conx = conx;
        _endConnection = endConnection;
        _tableName = tableName;
        _lobColumnName = lobColumnName;
        _pk = pk;
        try {
            _blobInputStream = _obtainBLOBInputStream();
        } catch (SQLException sqlEx) {
            try {
                close();
            } catch (IOException ioEx) {}
            throw sqlEx;
        }
    }

    /**
     * Fallback for callers that never close; calling close again is harmless because close nulls
     * each field it releases.
     */
    public void finalize() {
        try {
            close();
        } catch (Exception e) {}
    }
    
    public int read() throws IOException {
        // After close the delegate is null, so reads report end-of-stream instead of throwing.
        int b = -1; 
        if (_blobInputStream != null)
            b = _blobInputStream.read();
        return b;
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
        int readed = -1; 
        if (_blobInputStream != null)
            readed = _blobInputStream.read(b,off,len);
        return readed;
    }

    public int read(byte[] b) throws IOException {
        int readed = -1; 
        if (_blobInputStream != null)
            readed = _blobInputStream.read(b);
        return readed;
    }

    /**
     * Once closed, skip returns -1 rather than the 0 a plain InputStream would give.
     */
    public long skip(long len) throws IOException {
        long skiped = -1;
        if (_blobInputStream != null)
            skiped = _blobInputStream.skip(len);
        return skiped;
    }

    public int available() throws IOException {
        int available = 0; 
        if (_blobInputStream != null)
            available = _blobInputStream.available();
        return available;
    }
    
    public void close() throws IOException {
        if (_blobInputStream != null) {
            _blobInputStream.close();
            _blobInputStream = null;
        }
        // A SQLException here stops the remaining steps. For example, a failing result-set close
        // leaves the statement and connection open, and the error surfaces as IOException.
        try {
            if (_blob != null) {
                if (_blob.isOpen()) _blob.close();
                _blob = null;
            }
            if (_rsRead != null) {
                _rsRead.close();
                _rsRead = null;
            }
            if (_stmtRead != null) {
                _stmtRead.close();
                _stmtRead = null;
            }
    
            if (_endConnection) {
                if (_conx != null) {
                    BDConnectionHelpper.closeConnection(_conx);
                    _conx = null;
                }
            }
        } catch(SQLException sqlEx) {
            throw new IOException("Error al cerrar la conexion a BD: " + sqlEx.toString());
        }
    }
    
    InputStream _obtainBLOBInputStream() throws SQLException {
        String sql = LOBHelpper.composeSelectSQL(_tableName, _lobColumnName, _pk);
        
        _stmtRead = _conx.prepareStatement(sql);
        
        int i = 1;
        // i tracks the 1-based placeholder index; each key value is cast to String, so a
        // non-String value throws ClassCastException.
        for (Iterator it = _pk.values().iterator(); it.hasNext(); i++)
            _stmtRead.setString(i,(String) it.next());
        
        // The boolean result is not needed; the rows are taken through getResultSet on the next
        // line.
        _stmtRead.executeQuery();
        
        _rsRead = _stmtRead.getResultSet();
        
        // Only the first matching row is used; zero rows aborts construction with a SQLException.
        if (_rsRead.next()) {
            _blob = LOBHelpper.castBlob(_rsRead.getBlob(_lobColumnName));
            // Per the message, a column whose BLOB cannot be obtained is expected to be
            // initialised with EMPTY_BLOB() before reading.
            if (_blob == null)
                throw new SQLException("No se ha podido obtener un BLOB de la columna '" + _lobColumnName + "' de la tabla '" + _tableName + "'. "
                               + "Probablemente antes hay que inicializar el BLOB con un EMPTY_BLOB()");  
            
            return _blob.getBinaryStream();
            
        } else {
            throw new SQLException("No se ha encontrado la fila que contiene el CLOB. Es correcta la clave primaria suministrada?");
        }
    }
    

}
