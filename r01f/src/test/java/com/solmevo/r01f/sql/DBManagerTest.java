/*
 * Exercises DBManager on connection "test" of app "r01f". It covers LOB streams and whole-value
 * helpers on TESTLOBS, the errors for an unknown connection, a missing row and a NULL LOB, query
 * rows keyed by column label, and the package's console test program. One shared DBManager is
 * built once, and the rows it needs are upserted first.
 */
package com.solmevo.r01f.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs against the connection "test" of app r01f (test resources): H2 behind the stand-in Oracle driver. */
public class DBManagerTest {

    private static DBManager dbMan;

    @BeforeClass
    public static void rows() throws SQLException {
        dbMan = new DBManager("r01f", "test");
        try (Connection conx = BDConnectionHelpper.openConnection(BDConnectionHelpper.obtainConnectionProperties("r01f", "test"));
             Statement stmt = conx.createStatement()) {
            // MERGE with KEY(OID) inserts or overwrites, so every run starts from the same rows:
            // b1 and c1 hold empty LOBs ready to be written, and n1 holds NULLs for the error
            // case.
            stmt.execute("MERGE INTO TESTLOBS KEY(OID) VALUES ('b1', '', X''), ('c1', '', X''), ('n1', NULL, NULL)");
        }
    }

    /**
     * The primary-key map that every DBManager LOB call uses to pick the row.
     */
    private static Map pk(String oid) {
        return Collections.singletonMap("OID", oid);
    }

    /**
     * Reads the whole BLOB and closes the stream before returning.
     */
    private static byte[] readBLOB(String oid) throws Exception {
        try (InputStream in = dbMan.getBLOBInputStream("TESTLOBS", "DATOS", pk(oid))) {
            return IOUtils.toByteArray(in);
        }
    }

    @Test
    public void blobWriteAndReadBackShorterReplacesLonger() throws Exception {
        OutputStream out = dbMan.getBLOBOutputStream("TESTLOBS", "DATOS", pk("b1"));
        out.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        out.close();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, readBLOB("b1"));

        // The second, shorter write must replace the value whole: reading back gives 9,9,9, not
        // 9,9,9,4,5,6,7,8.
        out = dbMan.getBLOBOutputStream("TESTLOBS", "DATOS", pk("b1"));
        out.write(new byte[] {9, 9, 9});
        out.close();
        assertArrayEquals(new byte[] {9, 9, 9}, readBLOB("b1"));
    }

    @Test
    public void clobWriteReadUpdateLoad() throws Exception {
        Writer writer = dbMan.getCLOBWriter("TESTLOBS", "TEXTO", pk("c1"));
        writer.write("una linea larga de texto");
        writer.close();
        try (Reader reader = dbMan.getCLOBReader("TESTLOBS", "TEXTO", pk("c1"))) {
            assertEquals("una linea larga de texto", IOUtils.toString(reader));
        }
        // Sets and reads the whole value in one call each, replacing the longer streamed text.
        dbMan.updateCLOB("TESTLOBS", "TEXTO", pk("c1"), "corto");
        assertEquals("corto", dbMan.loadCLOB("TESTLOBS", "TEXTO", pk("c1")));
    }

    @Test
    public void unknownConnectionRowOrNullLOBGivesAnError() throws Exception {
        try {
            new DBManager("r01f", "undefined");
            fail();
        } catch (SQLException sqlEx) {
            assertTrue(sqlEx.getMessage(), sqlEx.getMessage().startsWith("No se ha definido la conexion 'undefined'"));
        }
        try {
            dbMan.getBLOBOutputStream("TESTLOBS", "DATOS", pk("no-such-row"));
            fail();
        } catch (SQLException sqlEx) {
            assertTrue(sqlEx.getMessage(), sqlEx.getMessage().startsWith("No se ha encontrado la fila"));
        }
        try {
            // The TEXTO of row n1 is NULL, and the error is expected to mention EMPTY_CLOB().
            dbMan.loadCLOB("TESTLOBS", "TEXTO", pk("n1"));
            fail();
        } catch (SQLException sqlEx) {
            assertTrue(sqlEx.getMessage(), sqlEx.getMessage().contains("EMPTY_CLOB()"));
        }
    }

    @Test
    public void executeQueryGivesRowsByUpperCaseColumn() throws Exception {
        // Columns come back under upper-case labels (CODE, LEN) and values come back as strings,
        // so LENGTH('b1') is "2".
        List rows = dbMan.executeQuery("SELECT oid AS code, LENGTH(oid) AS len FROM TESTLOBS WHERE oid = ?", Collections.singletonList("b1"));
        assertEquals(1, rows.size());
        assertEquals("b1", ((Map) rows.get(0)).get("CODE"));
        assertEquals("2", ((Map) rows.get(0)).get("LEN"));
    }

    @Test
    public void testProgramWritesReadsAndReplacesTheClob() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captures the program's console output, and the finally block puts System.out back even
        // if the program throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            com.solmevo.r01f.sql.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8).replace("\r", "");
        // Removing \r lets the expected tail match whatever line ending the platform prints.
        assertTrue(text, text.endsWith("AAAAA BBBBB CCCCC\n--------->\nVaya vaya\n"));
    }
}
