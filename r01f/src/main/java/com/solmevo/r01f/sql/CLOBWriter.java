/*
 * Writes text into an existing CLOB cell, picked out by primary key, inside a transaction. The
 * constructor turns off autocommit and runs SELECT ... FOR UPDATE, which locks the row, then opens
 * the CLOB's character output stream. Each write delegates to that stream and counts the
 * characters in _clobSize. close flushes and closes the stream, trims the stored CLOB to _clobSize
 * with DBMS_LOB.TRIM, then releases the CLOB, statement and result set. If it owns the connection,
 * it commits (or rolls back on failure) and closes it; after close every method throws.
 */
package com.solmevo.r01f.sql;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import oracle.sql.CLOB;

public final class CLOBWriter
    extends java.io.Writer {

    // Atributos de acceso
    Connection _conx = null;

    boolean _endConnection = true;

    String _tableName = null;

    String _lobColumnName = null;

    /**
     * The values must be Strings, because the binding loop casts each one.
     */
    Map _pk = null;

    // Otros atributos
    private Statement _stmtBlock = null;

    private ResultSet _rsBlock = null;

    private CLOB _clob = null;

    private Writer _clobWriter = null;

    /**
     * Holds the characters written so far, which becomes the new CLOB length in _truncateCLOB;
     * write(int) adds 1, and the array and String forms add len or the full length.
     */
    private long _clobSize = 0;

    CLOBWriter(Connection conx, boolean endConnection, String tableName,
               String lobColumnName, Map pk) throws SQLException {
        _conx = conx;
        _endConnection = endConnection;
        _tableName = tableName;
        _lobColumnName = lobColumnName;
        _pk = pk;
        try {
            _clobWriter = _obtainCLOBWriter();
        }
        catch (SQLException sqlEx) {
            // On failure, the statement is closed and, when the connection is owned, a rollback
            // releases any row lock before the connection is closed; errors here are dropped so
            // the original SQLException is rethrown.
            try {
                if (_stmtBlock != null) {
                    _stmtBlock.close();
                }
                if (_endConnection) {
                    _conx.rollback();
                    BDConnectionHelpper.closeConnection(_conx);
                }
            }
            catch (SQLException closeEx) {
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

    @Override
    public void write(int c) throws IOException {
        if (_clobWriter == null)
            throw new IOException("No se puede escribir ya que el clob o el writer son nulos");
        _clobWriter.write(c);
        _clobSize++;
    }

    @Override
    public void write(char[] c, int off, int len) throws IOException {
        if (_clobWriter == null)
            throw new IOException("No se puede escribir ya que el clob o el writer son nulos");
        _clobWriter.write(c, off, len);
        _clobSize += len;
    }

    @Override
    public void write(char[] c) throws IOException {
        if (_clobWriter == null)
            throw new IOException("No se puede escribir ya que el clob o el writer son nulos");
        _clobWriter.write(c);
        _clobSize += c.length;
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        if (_clobWriter == null)
            throw new IOException("No se puede escribir ya que el clob o el writer son nulos");
        _clobWriter.write(str, off, len);
        _clobSize += len;
    }

    @Override
    public void write(String str) throws IOException {
        if (_clobWriter == null)
            throw new IOException("No se puede escribir ya que el clob o el writer son nulos");
        _clobWriter.write(str);
        _clobSize += str.length();
    }

    @Override
    public void flush() throws IOException {
        if (_clobWriter == null)
            throw new IOException("No se puede escribir ya que el clob o el writer son nulos");
        _clobWriter.flush();
    }

    @Override
    public void close() throws IOException {
        // Once the stream is nulled by a first close, a second close throws here instead of
        // trimming or committing again.
        if (_clobWriter == null)
            throw new IOException("No se puede cerrar ya que el clob o el writer son nulos");
        // This stays false unless both the flush and the trim succeed, and it decides between
        // commit and rollback in the finally block.
        boolean trimmed = false;
        try {
            try {
                // Desbloquear el recurso y generar la escritura en el CLOB
                _clobWriter.flush();
                // The stream has to be flushed and closed before the trim, so that every written
                // character has reached the LOB before it is cut to length.
                _clobWriter.close();
                _clobWriter = null;

                // Si el CLOB es mas grande que _clobSize, se corta el CLOB al desbloquear
                // la fila
                _truncateCLOB();
                trimmed = true;
            }
            catch (SQLException sqlEx) {
                throw new IOException("Error SQL al cerrar el CLOB: No se ha podido comprimir...\n" + sqlEx.toString());
            }
        }
        finally {
            // Cerrar cualquier recurso
            try {
                if (_clob != null) {
                    if (_clob.isOpen()) {
                        _clob.close();
                    }
                    _clob = null;
                }
                // The result set is closed only inside the statement check, because both were
                // opened together in _obtainCLOBWriter.
                if (_stmtBlock != null) {
                    _stmtBlock.close();
                    _stmtBlock = null;
                    if (_rsBlock != null) {
                        _rsBlock.close();
                        _rsBlock = null;
                    }
                }
                // The commit persists the data and releases the FOR UPDATE lock. When
                // endConnection is false, both are left to the caller. If flushing or trimming
                // failed, a rollback releases the lock instead.
                if (_endConnection && _conx != null) {
                    if (trimmed) {
                        _conx.commit();
                    } else {
                        _conx.rollback();
                    }
                    BDConnectionHelpper.closeConnection(_conx);
                    _conx = null;
                }
            }
            catch (SQLException sqlEx) {
                throw new IOException("Error SQL cerrar el CLOB: No se ha cerrar algun recurso...\n" + sqlEx.toString());
            }
        }
    }

    /**
     * Autocommit is disabled first, so the FOR UPDATE lock stays held until close commits or rolls
     * back.
     */
    private Writer _obtainCLOBWriter() throws SQLException {
        // empezamos el modo transaccional
        _conx.setAutoCommit(false);
        // generar la sql
        String sqlBlock = LOBHelpper.composeSelectForUpdateSQL(_tableName, _lobColumnName, _pk);
        // extraer el CLOB
        PreparedStatement stmtBlock = _conx.prepareStatement(sqlBlock);
        _stmtBlock = stmtBlock;
        // Poblar el STMT
        int i = 1;
        for (Object pkValue : _pk.values()) {
            stmtBlock.setString(i++, (String) pkValue);
        }
        stmtBlock.execute();
        _rsBlock = stmtBlock.getResultSet();
        // Only the first locked row is used; a NULL cell gives no CLOB, which is why an
        // EMPTY_CLOB() must already be stored.
        if (_rsBlock.next()) {
            _clob = LOBHelpper.castClob(_rsBlock.getClob(_lobColumnName));
            if (_clob == null) {
                throw new SQLException("No se ha podido obtener un CLOB de la columna '" + _lobColumnName +
                                       "' de la tabla '" + _tableName +
                                       "'. " + "Probablemente antes hay que inicializar el CLOB con un EMPTY_CLOB()");
            }
            // The output stream writes over the LOB from its first character, so old content
            // longer than the new text remains until _truncateCLOB cuts it.
            return _clob.getCharacterOutputStream();
        }
        else {
            throw new SQLException("No se ha encontrado la fila que contiene el CLOB. Es correcta la clave primaria suministrada?");
        }

    }

    /**
     * Comprime el clob al tamaño escrito
     */
    void _truncateCLOB() throws SQLException {
        PreparedStatement stmtTrim = null;
        try {
            // The length is concatenated into the PL/SQL text while the CLOB is bound as parameter
            // 1; for example, with _clobSize 3 the call is "BEGIN DBMS_LOB.TRIM(?,3); END;". That
            // turns 100 old characters overwritten by "abc" into just "abc".
            stmtTrim = _conx.prepareCall("BEGIN DBMS_LOB.TRIM(?," + _clobSize + "); END;");
            // The CLOB is read again from the locked row's result set, which must still be open,
            // so close runs this step before releasing _rsBlock.
            stmtTrim.setClob(1, _rsBlock.getClob(_lobColumnName));
            stmtTrim.execute();
        }
        finally {
            if (stmtTrim != null)
                stmtTrim.close();
            stmtTrim = null;
        }
    }
}
