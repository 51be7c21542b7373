/*
 * Checks XOManager marshalling against the mapping file /xo/model.xml. order() builds a full Order
 * graph, which is written to XML, checked for a few format details and read back into a graph that
 * must equal the original by TestModel's reflective equals. A second test reads Customer XML on
 * its own, including an element the mapping does not list and a document with an XML declaration.
 */
package com.solmevo.r01f.xml.marshalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.solmevo.r01f.xml.marshalling.TestModel.Customer;
import com.solmevo.r01f.xml.marshalling.TestModel.Line;
import com.solmevo.r01f.xml.marshalling.TestModel.Order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class XOManagerTest {
	public static final String MAP_FILE = "/xo/model.xml";

	/** A graph with attributes, nested objects, a list, a map, dates, numbers and booleans. */
	public static Order order(final String name,final Customer customer,final Line... lines) {
		Order order = new Order();
		order.setOid("o1");
		order.setVersion(3L);
		order.setName(name);
		// GregorianCalendar months start at 0, so month index 1 is the second month and appears as
		// 02 in the written date.
		order.setCreated(new GregorianCalendar(2024,1,1,10,5).getTime());
		order.setPaid(Boolean.TRUE);
		order.setTotal(12.5);
		order.setCustomer(customer);
		// Copying into a new ArrayList gives a resizable list instead of the fixed-size view of
		// Arrays.asList.
		order.setLines(new ArrayList<Line>(Arrays.asList(lines)));
		Map<String,String> notes = new LinkedHashMap<String,String>();
		// The & and < in this value check that map entries are escaped on writing and unescaped on
		// reading.
		notes.put("gift","yes & <wrapped>");
		notes.put("door","2");
		order.setNotes(notes);
		return order;
	}

	@Test
	public void objectGraphGoesToXMLAndBack() throws Exception {
		// Quotes in the name and a null price in the second line check escaping and null handling
		// on the way back.
		Order order = order("first \"order\"",new Customer("c1","Ann"),new Line("l1",2,"Pen",1.5f),new Line("l2",1,"Ink",null));
		String xml = XOManager.getXML(MAP_FILE,order);
		// getXML returns the document without an XML declaration.
		assertFalse(xml,xml.startsWith("<?xml"));
		// the whole date pattern of "date (dd/MM/yyyy/HH:mm)"
		assertTrue(xml,xml.contains("<created>01/02/2024/10:05</created>"));
		// Line's own tag holds its product
		assertTrue(xml,xml.contains(">Pen<"));

		Object back = XOManager.getObject(MAP_FILE,xml);
		assertNotSame(order,back);
		// Reflective equals compares every field of the graph, including the customer, the lines
		// and the notes.
		assertEquals(order,back);
		assertEquals(LinkedHashMap.class,((Order)back).getNotes().getClass());
	}

	@Test
	public void unmappedElementFillsTheFieldOfThatName() throws Exception {
		// vip='0' reads as false, and the email element, having no mapping, fills the field of
		// that name.
		Customer customer = (Customer)XOManager.getObject(MAP_FILE,"<customer id='c9' vip='0'><email>a@b.c</email></customer>");
		assertEquals("c9",customer.getOid());
		assertFalse(customer.isVip());
		assertEquals("a@b.c",customer.email);
		// Input that starts with an XML declaration is read the same way.
		assertEquals("c8",((Customer)XOManager.getObject(MAP_FILE,"<?xml version='1.0' encoding='utf-8'?><customer id='c8'/>")).getOid());
	}
}
