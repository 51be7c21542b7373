/*
 * Checks the shape of GUIDs from the default dispenser and from the orders sequence of the
 * guidtest configuration, and that two calls give different values.
 */
package com.solmevo.r01f.guids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GUIDDispenserManagerTest {
	@Test
	public void dispensesFromTheDefaultAndFromAConfiguredSequence() throws Exception {
		// r01ft's default sequence names no dispenserClass: GUIDGenerator is built from its definition
		GUIDDispenser byDefault = GUIDDispenserManager.createDispenser();
		String guid = byDefault.getGUID();
		assertTrue(guid,guid.matches("r01fte0[0-9a-f]{36}"));
		assertNotEquals(guid,byDefault.getGUID());

		String order = GUIDDispenserManager.createDispenser("guidtest","orders").getGUID();
		assertTrue(order,order.matches("guidtor[0-9a-f]{10}"));
		// A seven-character prefix plus ten hex digits gives 17 characters.
		assertEquals(17,order.length());
	}
}
