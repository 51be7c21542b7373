/*
 * Builds and returns a map from a fixed four-row string table, ignoring the application code, data
 * set and properties passed in.
 */
package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.util.StringMap;

import java.util.Map;
import java.util.Properties;

public class TestAuxDataLoaderImpl implements AuxDataLoader {
	@Override
	public Map load(final String appCode,final String dataSetOid,
				    final Properties props) {

		int numElements = 4;
		String[][] theArray = new String[numElements][2];

		for (int j=0; j < numElements; j++) {
			// Each row pairs the index as text with a label, so j=2 gives {"2", "texto-2"}.
			theArray[j] = new String[] {Integer.toString(j),"texto-"+ Integer.toString(j)};
		}

		return new StringMap(theArray);
	}
}
