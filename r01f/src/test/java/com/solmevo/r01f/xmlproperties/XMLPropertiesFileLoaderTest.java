/*
 * Checks that properties are read from the file given by the pattern with [entityCode] replaced by
 * the app code, and that a changed file is seen only after XMLProperties.reload().
 */
package com.solmevo.r01f.xmlproperties;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs in its own JVM (see the pom's surefire "file-loader" execution) with
 * EJIE_PROPERTY_LOADER=fileLoader and EJIE_PROPERTIES_PATTERN pointing at target/fileloader.
 */
public class XMLPropertiesFileLoaderTest {
	@Test
	public void readsFilesThroughThePatternAndReloads() throws Exception {
		String pattern = System.getProperty("EJIE_PROPERTIES_PATTERN");
		File f = new File(pattern.replace("[entityCode]","fil"));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(),"<properties><v>1</v></properties>".getBytes(StandardCharsets.UTF_8));
		assertEquals(1,XMLProperties.getInt("fil","v"));

		Files.write(f.toPath(),"<properties><v>2</v></properties>".getBytes(StandardCharsets.UTF_8));
		// The file changed, yet the earlier value 1 is still returned until reload is called.
		assertEquals(1,XMLProperties.getInt("fil","v"));
		XMLProperties.reload();
		assertEquals(2,XMLProperties.getInt("fil","v"));
	}
}
