/*
 * Tests XMLProperties and related classes against the properties documents on the classpath for
 * the app codes tst and ext. Values are addressed by paths with / between elements and @ for
 * attributes, and come back typed, as lists, as DOM nodes or as Properties. Other tests cover
 * placeholder filling, the defaults for missing values, external property files read by pattern or
 * from a stream, and literals per language.
 */
package com.solmevo.r01f.xmlproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class XMLPropertiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTypedValuesListsNodesAndPropertiesFromTheClassPath() {
		assertEquals("Test application",XMLProperties.get("tst","name"));
		assertEquals(42,XMLProperties.getInt("tst","values/int"));
		assertEquals(9000000000L,XMLProperties.getLong("tst","values/long"));
		assertEquals(2.5,XMLProperties.getDouble("tst","values/double"),0);
		assertEquals(1.5f,XMLProperties.getFloat("tst","values/float"),0);
		assertTrue(XMLProperties.getBoolean("tst","values/bool"));
		assertEquals('x',XMLProperties.getChar("tst","values/char"));
		// @count reads an attribute; get on a repeated element gives the first match, while
		// getPropertyList gives all matches in document order.
		assertEquals("3",XMLProperties.get("tst","values/@count"));
		assertEquals(Arrays.asList("red","green","blue"),XMLProperties.getPropertyList("tst","colors/color"));
		assertEquals("red",XMLProperties.get("tst","colors/color"));

		Node node = XMLProperties.getPropertyNode("tst","connection");
		assertEquals("connection",node.getNodeName());
		// The iterator walks the same color elements; each node's first child is its text.
		NodeIterator it = XMLProperties.getPropertyNodeIterator("tst","colors/color");
		assertEquals("red",it.nextNode().getFirstChild().getNodeValue());
		assertEquals("green",it.nextNode().getFirstChild().getNodeValue());

		Properties props = XMLProperties.getProperties("tst","connection");
		assertEquals("scott",props.getProperty("user"));
		assertEquals("tiger",props.getProperty("password"));
		// flags yields an empty Properties object, not null.
		assertEquals(0,XMLProperties.getProperties("tst","flags").size());

		// The array values fill the placeholders of the greeting in order.
		assertEquals("Hello Ann, you have 2 messages",XMLProperties.customize("tst","greeting",new String[] {"Ann","2"}));
	}
	@Test
	public void missingValuesGiveTheirDefaults() {
		assertNull(XMLProperties.get("tst","nothing/here"));
		assertEquals("def",XMLProperties.get("tst","nothing","def"));
		// Missing numbers give sentinels, Integer.MIN_VALUE for int and -Double.MAX_VALUE for
		// double, a non-boolean text gives false, and an unknown app code gives null instead of an
		// error.
		assertEquals(Integer.MIN_VALUE,XMLProperties.getInt("tst","nothing"));
		assertEquals(-Double.MAX_VALUE,XMLProperties.getDouble("tst","nothing"),0);
		assertFalse(XMLProperties.getBoolean("tst","name"));
		assertNull(XMLProperties.get("noSuchApp","name"));
	}
	@Test
	public void externalPropertiesReadTheirOwnFile() throws Exception {
		// The pattern's [entityCode] is replaced by the app code passed to getInt.
		assertEquals(1,new XMLExternalProperties("/ext/[entityCode].properties.xml").getInt("ext","a"));

		File f = tmp.newFile("own.xml");
		Files.write(f.toPath(),"<properties><a>2</a></properties>".getBytes(StandardCharsets.UTF_8));
		try (FileInputStream is = new FileInputStream(f)) {
			// An instance built from a stream answers for any app code, here own, and still gives
			// the same value after reload.
			XMLExternalProperties own = new XMLExternalProperties(is);
			assertEquals("2",own.get("own","a"));
			own.reload();
			assertEquals("2",own.get("own","a"));
		}
	}
	@Test
	public void literalsInTwoLanguages() {
		assertEquals("Hola",new XMLLiterals("tst","es").get("msgs/hello"));
		assertEquals("Kaixo",new XMLLiterals("tst","eu").get("msgs/hello"));
		assertEquals("Agur Ann",new XMLLiterals("tst","eu").customize("msgs/bye",new String[] {"Ann"}));
		// A missing literal gives an empty string, where XMLProperties.get gives null.
		assertEquals("",new XMLLiterals("tst","es").get("msgs/none"));
	}
}
