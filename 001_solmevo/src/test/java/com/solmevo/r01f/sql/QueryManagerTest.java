package com.solmevo.r01f.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solmevo.r01f.sql.objects.R01FQueryMap;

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

        R01FQueryMap map = new R01FQueryMap(getClass().getResourceAsStream("/r01f/queries.xml"));
        assertEquals("SELECT * FROM T_CLUSTER WHERE ID = ?", ((Map) map.get("cluster")).get("byId"));
        assertNull(((Map) map.get("cluster")).get("none"));
        assertNull(map.get("none"));
    }
}
