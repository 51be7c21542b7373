/*
 * Streams the text of one CLOB cell, picked out by a primary-key map, as a java.io.Reader. The
 * constructor builds a SELECT through LOBHelpper, binds the key values, and keeps the statement,
 * result set and CLOB character stream open for the life of the reader. The read, skip and ready
 * methods delegate to that stream. close releases those resources and closes the connection only
 * if it was handed over with endConnection set.
 */
package com.solmevo.r01f.sql;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.sql.CLOB;

public class CLOBReader
    extends java.io.Reader {

    Connection _conx = null;

    boolean _endConnection = true;

    String _tableName = null;

    String _lobColumnName = null;

    /**
     * Maps key column name to value; LOBHelpper builds the WHERE columns from this map's keys, and
     * obtainCLOBReader binds its values in the same iteration order, so the two must come from the
     * same map.
     */
    Map<String, String> _pk = null;

    PreparedStatement _stmtRead = null;

    ResultSet _rsRead = null;

    CLOB _clob = null;

    private Reader _clobReader = null;

    CLOBReader(Connection conx, boolean endConnection, String tableName,
               String lobColumnName, Map<String, String> pk) throws SQLException {
        _conx = conx;
        _endConnection = endConnection;
        _tableName = tableName;
        _lobColumnName = lobColumnName;
        _pk = pk;
        try {
            // If opening fails, close releases whatever was already opened, including an owned
            // connection; its IOException is dropped so the caller sees the original SQLException.
            _clobReader = obtainCLOBReader();
        }
        catch (SQLException sqlEx) {
            try {
                close();
            }
            catch (IOException ioEx) {
            }
            throw sqlEx;
        }
    }

    @Override
    public void finalize() {
        try {
            close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Every read-side method checks for a live stream, so after close they return -1 (or false for
     * ready) instead of failing on a null reader.
     */
    @Override
    public int read() throws IOException {
        int c = -1;
        if (_clobReader != null)
            c = _clobReader.read();
        return c;
    }

    @Override
    public int read(char[] c, int off, int len) throws IOException {
        int readed = -1;
        if (_clobReader != null)
            readed = _clobReader.read(c, off, len);
        return readed;
    }

    @Override
    public int read(char[] c) throws IOException {
        int readed = -1;
        if (_clobReader != null)
            readed = _clobReader.read(c);
        return readed;
    }

    @Override
    public long skip(long len) throws IOException {
        long skiped = -1;
        if (_clobReader != null)
            skiped = _clobReader.skip(len);
        return skiped;
    }

    @Override
    public boolean ready() throws IOException {
        boolean ready = false;
        if (_clobReader != null)
            ready = _clobReader.ready();
        return ready;
    }

    /**
     * Each resource is set to null after closing, so a second call finds nothing left and returns
     * quietly.
     */
    @Override
    public void close() throws IOException {
        // Cerrar el reader del CLOB
        if (_clobReader != null) {
            _clobReader.close();
            _clobReader = null;
        }
        try {
            // Cerrar cualquier recurso
            if (_clob != null) {
                if (_clob.isOpen()) {
                    _clob.close();
                }
                _clob = null;
            }
            if (_rsRead != null) {
                _rsRead.close();
                _rsRead = null;
            }
            if (_stmtRead != null) {
                _stmtRead.close();
                _stmtRead = null;
            }
            if (_endConnection && _conx != null) {
                BDConnectionHelpper.closeConnection(_conx);
                _conx = null;
            }
        }
        catch (SQLException sqlEx) {
            throw new IOException("Error al cerrar la conexion a BD: " + sqlEx.toString());
        }
    }

    /**
     * With pk {ID="7", LANG="es"} the query is "SELECT col FROM t WHERE ID = ? AND LANG = ?", with
     * "7" bound to position 1 and "es" to position 2.
     */
    Reader obtainCLOBReader() throws SQLException {
        // generar la sql
        String sql = LOBHelpper.composeSelectSQL(_tableName, _lobColumnName, _pk);
        _stmtRead = _conx.prepareStatement(sql);

        // Poblar el STMT
        int i = 1;
        for (String pkValue : _pk.values()) {
            _stmtRead.setString(i++, pkValue);
        }
        // The boolean result is ignored; the rows are read through getResultSet instead.
        _stmtRead.executeQuery();
        _rsRead = _stmtRead.getResultSet();
        // extraer el CLOB
        if (_rsRead.next()) {
            // Only the first matching row is used, and index 1 works because the LOB column is the
            // only one selected; a NULL cell yields no CLOB and is rejected.
            CLOB clob = LOBHelpper.castClob(_rsRead.getClob(1));
            if (clob == null) {
                throw new SQLException("No se ha podido obtener un CLOB de la columna '" + _lobColumnName +
                                       "' de la tabla '" + _tableName +
                                       "'. " + "Probablemente antes hay que inicializar el CLOB con un EMPTY_CLOB()");
            }
            return clob.getCharacterStream();
        }
        else {
            throw new SQLException("No se ha encontrado la fila que contiene el CLOB. Es correcta la clave primaria suministrada?");
        }
    }

}
