/*
 * Loads queries.xml both through QueryManager and as an R01FQueryMap. It checks lookup by entity
 * and query id, and null for an unknown id or entity. It also checks that the map survives a round
 * trip through its own XML, and that an entity without a name fails to load.
 */
package com.solmevo.r01f.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solmevo.r01f.exceptions.InitializeException;
import com.solmevo.r01f.sql.objects.R01FQueryMap;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

public class QueryManagerTest {

    @Test
    public void queryByEntityAndId() throws Exception {
        QueryManager mgr = new QueryManager("/r01f/queries.xml");
        assertEquals("SELECT * FROM T_CLUSTER", mgr.getQuerySQL("cluster", "selectall"));
        assertEquals("SELECT * FROM T_CLUSTER WHERE ID = ?", mgr.getQuerySQL("cluster", "byId"));
        assertNull(mgr.getQuerySQL("cluster", "none"));
        assertNull(mgr.getQuerySQL("none", "selectall"));

        // R01FQueryMap maps each entity to a map of query id to SQL, and the toXML output read
        // back in must equal the original map.
        R01FQueryMap map = new R01FQueryMap(getClass().getResourceAsStream("/r01f/queries.xml"));
        assertEquals("SELECT * FROM T_CLUSTER WHERE ID = ?", ((Map) map.get("cluster")).get("byId"));
        assertNull(((Map) map.get("cluster")).get("none"));
        assertNull(map.get("none"));
        assertEquals(map, new R01FQueryMap(map.toXML()));
    }

    @Test
    public void entityWithoutNameIsRejected() throws Exception {
        // The entity has no name attribute, so building the manager is expected to throw
        // InitializeException.
        String xml = "<queries><entity><query id='q'>SELECT 1</query></entity></queries>";
        try {
            new QueryManager(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            fail();
        } catch (InitializeException initEx) {
            assertTrue(initEx.getMessage(), initEx.getMessage().contains("Falta el atributo name"));
        }
    }
}
