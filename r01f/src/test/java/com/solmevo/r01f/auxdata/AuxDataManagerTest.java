/*
 * Checks AuxDataManager.getAuxData for the "auxtest" entity across three data sets, each returned
 * as a map from code to text. Parameters go in either as a two-column name/value array or as a
 * null Map.
 */
package com.solmevo.r01f.auxdata;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class AuxDataManagerTest {
	@Test
	public void fileLoaderReadsCodeValueLines() throws Exception {
		Map eu = AuxDataManager.getAuxData("auxtest","colors",new String[][] {{"lang","eu"}});
		// Copying into a TreeMap sorts the keys, so the expected text does not depend on the order
		// of the returned map.
		assertEquals("{1=gorria, 2=berdea}",new java.util.TreeMap(eu).toString());
		// the call's parameters do not stay for the next call
		Map es = AuxDataManager.getAuxData("auxtest","colors",(Map)null);
		assertEquals("rojo",es.get("1"));
	}

	@Test
	public void testLoaderGivesFourRows() throws Exception {
		Map rows = AuxDataManager.getAuxData("auxtest","fixed",(Map)null);
		assertEquals(4,rows.size());
		assertEquals("texto-3",rows.get("3"));
	}

	@Test
	public void dataBaseLoaderReadsRowsThroughDBManager() throws Exception {
		Map rows = AuxDataManager.getAuxData("auxtest","sizes",(Map)null);
		assertEquals("{L=grande, S=chico}",new java.util.TreeMap(rows).toString());
		// a value with a quote is compared as a value
		assertEquals(0,AuxDataManager.getAuxData("auxtest","sizes",new String[][] {{"lang","e'"}}).size());
	}
}
