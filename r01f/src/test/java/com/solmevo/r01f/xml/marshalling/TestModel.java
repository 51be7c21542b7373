/*
 * Object graph for the XML mapping tests. Equality and hash code come from reflection over the
 * fields, so a graph read back from XML compares equal to the one written only if every mapped
 * field survived. Order exposes each field through a getter and a setter; Line and Customer have
 * getters only and get their values from constructors or by direct field filling.
 */
package com.solmevo.r01f.xml.marshalling;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Object graph of the mapping tests (map: /xo/model.xml). Order is mapped with accessors, Line and Customer
 * without (they have getters, no setters: JVTComparator reads state through getters).
 */
public abstract class TestModel {
	/**
	 * EqualsBuilder.reflectionEquals compares every non-transient field, so the transient email of
	 * Customer never counts; nested objects and lists fall back to their own equals, which for
	 * model objects is this same method.
	 */
	@Override
	public boolean equals(final Object other) {
		return EqualsBuilder.reflectionEquals(this,other);
	}
	/**
	 * Uses the same non-transient fields as equals, so graphs that are equal also hash equally.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	public static class Order extends TestModel {
		private String oid;
		private long version;
		private String name;
		private Date created;
		/**
		 * A wrapper Boolean next to primitive long and double, so the mapping is exercised for
		 * both kinds of value.
		 */
		private Boolean paid;
		private double total;
		private Customer customer;
		private List<Line> lines;
		/**
		 * The round-trip test expects this map to come back as a LinkedHashMap, so key order is
		 * kept.
		 */
		private Map<String,String> notes;

		public String getOid() { return oid; }
		public void setOid(final String v) { oid = v; }
		public long getVersion() { return version; }
		public void setVersion(final long v) { version = v; }
		public String getName() { return name; }
		public void setName(final String v) { name = v; }
		public Date getCreated() { return created; }
		public void setCreated(final Date v) { created = v; }
		public Boolean getPaid() { return paid; }
		public void setPaid(final Boolean v) { paid = v; }
		public double getTotal() { return total; }
		public void setTotal(final double v) { total = v; }
		public Customer getCustomer() { return customer; }
		public void setCustomer(final Customer v) { customer = v; }
		public List<Line> getLines() { return lines; }
		public void setLines(final List<Line> v) { lines = v; }
		public Map<String,String> getNotes() { return notes; }
		public void setNotes(final Map<String,String> v) { notes = v; }
	}
	public static class Line extends TestModel {
		private String oid;
		private int qty;
		private String product;
		private Float price;

		public Line() { }
		/**
		 * Used by the tests to build lines; price may be null, as in the second line of the order
		 * test.
		 */
		public Line(final String o,final int q,final String p,final Float pr) { oid = o; qty = q; product = p; price = pr; }
		public String getOid() { return oid; }
		public int getQty() { return qty; }
		public String getProduct() { return product; }
		public Float getPrice() { return price; }
	}
	public static class Customer extends TestModel {
		private String oid;
		private boolean vip;
		private String name;
		private Long points;
		private java.sql.Date since;
		/** not mapped: filled from an element of the same name */
		transient String email;

		public Customer() { }
		/**
		 * Besides id and name it fills vip, points and since with fixed values, so a round trip
		 * also covers a boolean, a Long and a SQL date with no time part.
		 */
		public Customer(final String o,final String n) { oid = o; name = n; vip = true; points = 7L; since = java.sql.Date.valueOf("2020-03-05"); }
		public String getOid() { return oid; }
		public boolean isVip() { return vip; }
		public String getName() { return name; }
		public Long getPoints() { return points; }
		public java.sql.Date getSince() { return since; }
	}
}
