package com.solmevo.r01f.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Acceso a base de datos a traves de una conexion definida en las propiedades de la aplicacion
 * (ver {@link BDConnectionHelpper}).
 * Cada stream de LOB abre su propia conexion, que se cierra (con commit si se escribe) al cerrar
 * el stream. La fila ha de existir antes y tener el LOB inicializado (EMPTY_BLOB() / EMPTY_CLOB()).
 */
public class DBManager {

    private final Properties _conxProps;

    /**
     * Constructor
     * @param conxProps propiedades de la conexion (driver, url, user, password)
     */
    public DBManager(final Properties conxProps) {
        _conxProps = conxProps;
    }

    /**
     * Constructor
     * @param appCode codigo de aplicacion
     * @param conxName nombre de la conexion en el fichero de propiedades de la aplicacion
     */
    public DBManager(final String appCode, final String conxName) throws SQLException {
        this(BDConnectionHelpper.obtainConnectionProperties(appCode, conxName));
    }

    public OutputStream getBLOBOutputStream(final String tableName, final String lobColumnName, final Map pk) throws SQLException {
        Connection conx = BDConnectionHelpper.openConnection(_conxProps);
        OutputStream blobOutputStream = null;
        try {
            blobOutputStream = new BLOBOutputStream(conx, true, tableName, lobColumnName, pk);
        } finally {
            // si el stream no se ha podido abrir se cierra la conexion
            if (blobOutputStream == null) BDConnectionHelpper.closeConnection(conx);
        }
        return blobOutputStream;
    }

    public InputStream getBLOBInputStream(final String tableName, final String lobColumnName, final Map pk) throws SQLException {
        Connection conx = BDConnectionHelpper.openConnection(_conxProps);
        InputStream blobInputStream = null;
        try {
            blobInputStream = new BLOBInputStream(conx, true, tableName, lobColumnName, pk);
        } finally {
            // si el stream no se ha podido abrir se cierra la conexion
            if (blobInputStream == null) BDConnectionHelpper.closeConnection(conx);
        }
        return blobInputStream;
    }

    public Writer getCLOBWriter(final String tableName, final String lobColumnName, final Map pk) throws SQLException {
        Connection conx = BDConnectionHelpper.openConnection(_conxProps);
        Writer clobWriter = null;
        try {
            clobWriter = new CLOBWriter(conx, true, tableName, lobColumnName, pk);
        } finally {
            // si el stream no se ha podido abrir se cierra la conexion
            if (clobWriter == null) BDConnectionHelpper.closeConnection(conx);
        }
        return clobWriter;
    }

    public Reader getCLOBReader(final String tableName, final String lobColumnName, final Map pk) throws SQLException {
        Connection conx = BDConnectionHelpper.openConnection(_conxProps);
        Reader clobReader = null;
        try {
            clobReader = new CLOBReader(conx, true, tableName, lobColumnName, pk);
        } finally {
            // si el stream no se ha podido abrir se cierra la conexion
            if (clobReader == null) BDConnectionHelpper.closeConnection(conx);
        }
        return clobReader;
    }

    /**
     * Sustituye el contenido del CLOB por el texto
     */
    public void updateCLOB(final String tableName, final String lobColumnName, final Map pk, final String text) throws SQLException, IOException {
        Writer clobWriter = getCLOBWriter(tableName, lobColumnName, pk);
        try {
            clobWriter.write(text);
        } finally {
            clobWriter.close();
        }
    }

    /**
     * Devuelve el contenido del CLOB
     */
    public String loadCLOB(final String tableName, final String lobColumnName, final Map pk) throws SQLException, IOException {
        Reader clobReader = getCLOBReader(tableName, lobColumnName, pk);
        try {
            return IOUtils.toString(clobReader);
        } finally {
            clobReader.close();
        }
    }

    /**
     * Ejecuta una query
     * @param sql la query
     * @param params valores de los parametros (?) de la query, en orden; null si no tiene
     * @return una lista con un Map por fila: nombre de columna en mayusculas -> valor como String
     */
    public List executeQuery(final String sql, final List params) throws SQLException {
        Connection conx = BDConnectionHelpper.openConnection(_conxProps);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conx.prepareStatement(sql);
            for (int i = 0; params != null && i < params.size(); i++) stmt.setObject(i + 1, params.get(i));
            rs = stmt.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            List rows = new ArrayList();
            while (rs.next()) {
                Map row = new HashMap();
                for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
                rows.add(row);
            }
            return rows;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
            BDConnectionHelpper.closeConnection(conx);
        }
    }
}
