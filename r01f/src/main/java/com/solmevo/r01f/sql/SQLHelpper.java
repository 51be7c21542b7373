package com.solmevo.r01f.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Composicion de sentencias SQL. Los valores no van en el texto: cada columna de datos lleva un
 * parametro (?), que se enlaza con los valores de la lista de datos en el mismo orden.
 */
public class SQLHelpper {

    /**
     * Compone una select: SELECT [DISTINCT] columnas FROM tablas [WHERE condicion] [ORDER BY columnas] [FOR UPDATE]
     * @param columns columnas (String)
     * @param tables tablas (String)
     * @param whereCondition condicion o null
     * @param orderColumns columnas de ordenacion (String) o null
     * @param distinct si se eliminan filas repetidas
     * @param forUpdate si se bloquean las filas
     */
    public static String composeSelect(final List columns, final List tables, final String whereCondition,
                                       final List orderColumns, final boolean distinct, final boolean forUpdate) {
        StringBuffer sql = new StringBuffer("SELECT ");
        if (distinct) sql.append("DISTINCT ");
        sql.append(StringUtils.join(columns, ", ")).append(" FROM ").append(StringUtils.join(tables, ", "));
        if (whereCondition != null) sql.append(" WHERE ").append(whereCondition);
        if (orderColumns != null && !orderColumns.isEmpty()) sql.append(" ORDER BY ").append(StringUtils.join(orderColumns, ", "));
        if (forUpdate) sql.append(" FOR UPDATE");
        return sql.toString();
    }

    /**
     * Compone un update: UPDATE tabla SET col1 = ?, col2 = ? [WHERE condicion]
     * @param data lista de datos creada con {@link DBDataListCreator}
     */
    public static String composeUpdate(final List data, final String table, final String whereCondition) {
        String sql = "UPDATE " + table + " SET " + StringUtils.join(_columns(data, " = ?"), ", ");
        return whereCondition != null ? sql + " WHERE " + whereCondition : sql;
    }

    /**
     * Compone un insert: INSERT INTO tabla (col1, col2) VALUES (?, ?)
     * @param data lista de datos creada con {@link DBDataListCreator}
     */
    public static String composeInsert(final List data, final String table) {
        return "INSERT INTO " + table + " (" + StringUtils.join(_columns(data, ""), ", ") + ") VALUES ("
               + StringUtils.join(Collections.nCopies(data.size(), "?"), ", ") + ")";
    }

    private static List _columns(final List data, final String suffix) {
        List columns = new ArrayList();
        for (Iterator it = data.iterator(); it.hasNext(); ) columns.add(((String[]) it.next())[0] + suffix);
        return columns;
    }

    /**
     * Crea la lista de datos (columna, valor) de un insert o un update. Cada elemento es un
     * String[] {columna, valor}.
     */
    public class DBDataListCreator {

        private final List _data = new ArrayList();

        public void addDBData(final String column, final String value) {
            _data.add(new String[] {column, value});
        }

        public List getDBDataList() {
            return _data;
        }
    }
}
