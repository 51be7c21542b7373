/*
 * Unit tests for the util helpers: string escaping, variables, padding and file I/O, the two map
 * classes, money cents, paging, bit maps, Base64, command-line parsing, collection-to-map
 * conversion, equality and deep cloning, exception text and text customizing. Each test builds its
 * own fixtures and calls the helpers directly, so no test depends on another. The TemporaryFolder
 * rule gives each test a fresh folder for the files it writes. The columns check reads the
 * classpath resource /util/columns.txt, which must hold the two rows asserted there.
 */
package com.solmevo.r01f.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solmevo.r01f.clone.CloneUtils;
import com.solmevo.r01f.exceptions.ExceptionFormatter;
import com.solmevo.r01f.objects.listelements.ListElement;
import com.solmevo.r01f.util.encoders.Base64Utils;
import com.solmevo.r01f.xmlproperties.XMLPropertiesException;

public class CoreUtilsTest {
	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so files written by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fixture for reflective variable lookup and for cloning; the first element of moves is the
	 * very Address held in address, which the clone test uses to check that shared references stay
	 * shared.
	 */
	public static class Person {
		public String name = "Ann";
		public Address address = new Address();
		/**
		 * Field initializers run in declaration order, so address is already set here; declaring
		 * moves before address would put null in the list.
		 */
		public ArrayList<Address> moves = new ArrayList<Address>(Arrays.asList(address));
		public HashMap<String,java.util.Date> dates = new HashMap<String,java.util.Date>();
	}
	public static class Address {
		public String city = "Bilbao";
	}
	@Test
	public void stringUtilsEntitiesVariablesPaddingAndFiles() throws Exception {
		// Encoding escapes <, > and &, and decoding also turns &quot; back into a double quote.
		assertEquals("a &lt;b&gt; &amp; c",StringUtils.encodeXMLEntities("a <b> & c"));
		assertEquals("a <b> & \"c\"",StringUtils.decodeXMLEntities("a &lt;b&gt; &amp; &quot;c&quot;"));

		Map<String,String> vars = new HashMap<String,String>();
		vars.put("WHO","$NAME$");
		vars.put("NAME","Ann");
		// WHO resolves to $NAME$, which is then replaced again to give Ann, so with the last
		// argument true nested variables are expanded; the lone $ after 5 has no closing delimiter
		// and is kept.
		assertEquals("Hi Ann, costs 5$",StringUtils.replaceVariableValues("Hi $WHO$, costs 5$","$",vars,true));
		Map<String,String> paths = new HashMap<String,String>();
		paths.put("C","address.city");
		// The name C maps to the path address.city, read from the Person by reflection to give
		// Bilbao; $$ names no variable and stays in the text.
		assertEquals("Ann lives in Bilbao $$",
					 StringUtils.replaceVariableValuesUsingReflection("Ann lives in $C$ $$","$",new Person(),paths));

		// Padding fills to the width on the right or the left; a string already longer than the
		// width (abcdef with width 3) comes back whole, not cut.
		assertEquals("ab***",StringUtils.rPadWithChar("ab",'*',5));
		assertEquals("000ab",StringUtils.lPadWithChar("ab",'0',5));
		assertEquals("abcdef",StringUtils.rPadWithChar("abcdef",'*',3));

		File f = tmp.newFile("text.txt");
		StringUtils.saveToFile(f.getAbsolutePath(),"line1\nñ line2");
		// saveToFile ends every line with CRLF, as loadFromFileRaw shows, while loadFromFile drops
		// the breaks and joins the lines; the ñ checks that a non-ASCII character survives both
		// paths.
		assertEquals("line1ñ line2",StringUtils.loadFromFile(f.getAbsolutePath()));		// lines joined
		assertEquals("line1\r\nñ line2\r\n",StringUtils.loadFromFileRaw(f));	// saved with CRLF

		// Each line of the resource is split on ';' into one row of the returned array.
		String[][] cols = StringUtils.loadColumnsFromFile("/util/columns.txt",';');
		assertArrayEquals(new String[][] {{"a","b","c"},{"1","2","3"}},cols);
		// The file now holds ISO-8859-1 bytes, so it reads back correctly only when that charset
		// name is passed.
		Files.write(f.toPath(),"año".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("año",StringUtils.loadFromFile(f.getAbsolutePath(),"ISO-8859-1"));
	}
	@Test
	public void stringAndFifoMaps() {
		// StringMap acts as a map: a missing key gives null, and a second put on k1 replaces the
		// value without adding an entry.
		StringMap sm = new StringMap(3);
		assertTrue(sm.isEmpty());
		sm.put("k1","v1");
		assertEquals("v1",sm.get("k1"));
		assertTrue(sm.containsKey("k1"));
		assertFalse(sm.containsKey("k2"));
		assertNull(sm.get("k2"));
		assertTrue(sm.containsValue("v1"));
		assertEquals(1,sm.size());
		assertEquals(Arrays.asList("k1"),new ArrayList<Object>(sm.keySet()));
		sm.put("k1","v2");
		assertEquals("v2",sm.get("k1"));

		// FifoMap keeps insertion order: after removing a, the new key b goes to the end, not into
		// a's old slot, and putIfAbsent with a new key also appends.
		FifoMap fm = new FifoMap();
		fm.put("z","1");
		fm.put("a","2");
		fm.put("m","3");
		fm.remove("a");
		fm.put("b","4");
		assertEquals(Arrays.asList("z","m","b"),new ArrayList<Object>(fm.keySet()));
		assertEquals(Arrays.asList("1","3","4"),new ArrayList<Object>(fm.values()));
		fm.putIfAbsent("c","5");
		assertEquals(Arrays.asList("z","m","b","c"),new ArrayList<Object>(fm.keySet()));
	}
	@Test
	public void moneyCentsAndTextBothWays() {
		// 12.9234 becomes 1292 cents, the string form takes a comma as decimal separator, and
		// format writes 3156 cents as 31,56.
		assertEquals(1292,MoneyUtils.getCenteuros(12.9234));
		assertEquals(1292,MoneyUtils.getCenteuros("12,9234"));
		assertEquals("31,56",MoneyUtils.format(3156L));
		assertEquals(123.05,MoneyUtils.getDoubleFromCenteuros(12305),0);
		// Negative amounts keep their sign both ways: -305 cents is -3.05, -50 is -0.5 and -3.5
		// gives -350.
		assertEquals(-3.05,MoneyUtils.getDoubleFromCenteuros(-305),0);
		assertEquals(-0.5,MoneyUtils.getDoubleFromCenteuros(-50),0);
		assertEquals(-350,MoneyUtils.getCenteuros(-3.5));
	}
	@Test
	public void pagerWalksPagesAndBlocks() {
		// Four elements per page and two page numbers per block; 18 elements need 5 pages, the
		// last holding 18 - 16 = 2.
		R01FPager pager = new R01FPager(4);
		pager.setBlockSize(2);
		pager.setElementCount(18);			// 5 pages: 4,4,4,4,2
		assertEquals(5,pager.getPageCount());
		assertArrayEquals(new int[] {1,2},pager.getCurrentBlockPageNumbers());
		assertEquals(1,pager.getPageFirstElementNumber());
		assertEquals(4,pager.getPageLastElementNumber());
		pager.goToNextPage();
		pager.goToNextPage();
		assertEquals(3,pager.getCurrentPageNumber());
		// Page 3 starts at element (3 - 1) * 4 + 1 = 9 and belongs to the second block, {3,4}.
		assertEquals(9,pager.getCurrentPageElement());
		assertArrayEquals(new int[] {3,4},pager.getCurrentBlockPageNumbers());
		pager.goToPage(5);
		// Moving on from the last page leaves the pager on page 5, whose block holds just {5}
		// because there are only 5 pages; it covers elements 17 to 18.
		pager.goToNextPage();
		assertEquals(5,pager.getCurrentPageNumber());
		assertArrayEquals(new int[] {5},pager.getCurrentBlockPageNumbers());
		assertEquals(17,pager.getPageFirstElementNumber());
		assertEquals(18,pager.getPageLastElementNumber());
		pager.goToPrevPage();
		// After going back to page 4, its last element is 4 * 4 = 16.
		assertEquals(16,pager.getPageLastElementNumber());
		assertEquals(1,pager.getPageElement(1));	// pages are numbered from 1
		// getPageElement(n) gives the first element of page n: (5 - 1) * 4 + 1 = 17.
		assertEquals(17,pager.getPageElement(5));
		R01FPager empty = new R01FPager(4);		// no elements: no page numbers, also past the first block
		for (int i = 0; i < 6; i++) empty.goToNextPage();
		assertEquals(0,empty.getCurrentBlockPageNumbers().length);
		// An invalid page number throws IllegalArgumentException and leaves the current page at 4.
		try {
			pager.goToPage(0);
			fail("page 0 accepted");
		} catch (IllegalArgumentException illEx) {
			assertEquals(4,pager.getCurrentPageNumber());
		}
	}
	/**
	 * Subclass that only opens the BaseBitMap constructor, so tests can create maps from an int.
	 */
	static class Flags extends BaseBitMap {
		Flags(int bits) { super(bits); }
	}
	@Test
	public void bitMaps() {
		Flags flags = new Flags(0);
		flags.setBit(0);
		flags.setBit(5);
		// Bit 0 is the value 1 << 30 and bit 5 is 1 << 25, so bit n maps to 1 << (30 - n).
		assertEquals(1 << 30 | 1 << 25,flags.getBitMap());
		assertTrue(flags.getBit(5));
		flags.clearBit(5);
		assertFalse(flags.getBit(5));
		// incorporateBitMapInfo merges the bits of another map in; 1 << 29 is bit 1, which is then
		// set.
		flags.incorporateBitMapInfo(new Flags(1 << 29));
		assertTrue(flags.getBit(1));

		BaseStringBitMap sbm = new BaseStringBitMap("101");
		// String maps merge position by position and take the longer length: 101 and 0101 give
		// 1|0, 0|1, 1|0 and a lone 1, that is 1111.
		sbm.incorporateBitMapInfo(new BaseStringBitMap("0101"));
		assertEquals("1111",sbm.getBitMapString());
	}
	@Test
	public void base64BothWays() {
		// The UTF-8 bytes encode to the asserted text and decode back to the same string; text
		// outside the Base64 alphabet decodes to null, not an exception.
		String enc = Base64Utils.encode("hola ñ".getBytes(StandardCharsets.UTF_8));
		assertEquals("aG9sYSDDsQ==",enc);
		assertEquals("hola ñ",new String(Base64Utils.decode(enc),StandardCharsets.UTF_8));
		assertNull(Base64Utils.decode("%%%"));
	}
	@Test
	public void mainParamsParser() {
		MainParamsParser parser = new MainParamsParser();
		// Each definition gives the name, a description, the value type and whether the parameter
		// is mandatory; arguments are passed as name=value.
		parser.addParamDef("-dir","folder",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		parser.addParamDef("-n","count",MainParamsParser.PARAM_TYPE_NUMERIC,false);
		parser.addParamDef("-v","verbose",MainParamsParser.PARAM_TYPE_BOOLEAN,false);
		parser.parseParams(new String[] {"-dir=/tmp/x_1","-n=12","-v=true"});
		assertTrue(parser.areValid());
		assertEquals("/tmp/x_1",parser.getParam("-dir"));
		assertEquals("12",parser.getParam("-n"));
		assertEquals("true",parser.getParam("-v"));

		// A second parse replaces the first result: only -n is given now, so validation fails.
		parser.parseParams(new String[] {"-n=12"});
		assertFalse(parser.areValid());		// the mandatory -dir is missing

		try {
			// Reading a parameter before any parse throws IllegalStateException.
			new MainParamsParser().getParam("-dir");
			fail();
		} catch (IllegalStateException isEx) {
			// parseParams not called
		}
	}
	/**
	 * The code sits in a private field with a getter and no setter, so conversion can be tested
	 * both by field name and by accessor name.
	 */
	public static class Item {
		private String _code;
		public String name;
		public Item(String code,String name) { _code = code; this.name = name; }
		public String getCode() { return _code; }
	}
	@Test
	public void collectionsToMapsAndMapDifferences() throws Exception {
		Item[] items = {new Item("1","one"),new Item("2","two")};
		// With false the key is read straight from the field _code; with true below it is read
		// through the getter for code.
		Map byField = CollectionUtils.convertArrayIntoMap(items,"_code",false);
		assertEquals(items[1],byField.get("2"));
		Map byAccessor = CollectionUtils.convertListIntoMap(Arrays.asList(items),"code",true);
		assertEquals(items[0],byAccessor.get("1"));
		try {
			// A member name the class lacks raises CollectionConverterException.
			CollectionUtils.convertListIntoMap(Arrays.asList(items),"missing",false);
			fail();
		} catch (CollectionConverterException ccEx) {
			// no such member
		}

		Map<String,Object> before = new HashMap<String,Object>();
		before.put("1",new ListElement("1","a"));
		before.put("2",new ListElement("2","b"));
		Map<String,Object> after = new HashMap<String,Object>();
		after.put("2",new ListElement("2","b"));
		after.put("3",new ListElement("3","c"));
		// The result holds three collections: keys only in after (3), keys only in before (1) and
		// keys in both maps (2).
		Collection[] changes = CollectionUtils.obtainChangesInMap(before,after);
		assertEquals(Arrays.asList("3"),changes[0]);
		assertEquals(Arrays.asList("1"),changes[1]);
		assertEquals(Arrays.asList("2"),changes[2]);
	}
	@Test
	public void objectEqualsAndDeepClone() throws Exception {
		// ListElements are compared by content, not by identity.
		assertTrue(ObjectUtils.equals(new ListElement("1","a"),new ListElement("1","a")));
		assertFalse(ObjectUtils.equals(new ListElement("1","a"),new ListElement("1","b")));

		Person p = new Person();
		// The reflective clone copies nested objects and collections deeply, so the copy has its
		// own Address and list.
		Person copy = (Person)CloneUtils.cloneByReflection(p);
		assertNotSame(p.address,copy.address);
		assertEquals("Bilbao",copy.address.city);
		assertNotSame(p.moves,copy.moves);
		assertTrue(copy.moves.get(0) == copy.address);		// shared references stay shared
		ArrayList<Object> self = new ArrayList<Object>();
		self.add(self);
		// A list that contains itself must not recurse without end: the copy holds the copy, not
		// the source.
		ArrayList<?> selfCopy = (ArrayList<?>)CloneUtils.cloneByReflection(self);
		assertTrue(selfCopy != self && selfCopy.get(0) == selfCopy);	// a list that holds itself

		// The serialized copy must compare equal to a fresh element with the same content.
		Object serialCopy = CloneUtils.cloneBySerialization(new ListElement("1","a"));
		assertTrue(ObjectUtils.equals(new ListElement("1","a"),serialCopy));
	}
	@Test
	public void exceptionFormatterText() throws Exception {
		XMLPropertiesException ex = new XMLPropertiesException("bad file");
		ex.setErrorNumber(7);
		// The message has the form #number#: class.method(line): text; the line is matched with
		// \d+ so moving this test does not break it.
		assertTrue(ex.getMessage(),ex.getMessage().matches("#7#: com\\.solmevo\\.r01f\\.util\\.CoreUtilsTest\\.exceptionFormatterText\\(\\d+\\): bad file"));
		String longMsg = ExceptionFormatter.getLongMsg(ex);
		// The long form is a multi-line report with labelled fields such as ERROR and METODO.
		assertTrue(longMsg,longMsg.contains("ERROR    : #7#: bad file") && longMsg.contains("METODO   : exceptionFormatterText"));
		// A three-level cause chain; the XML is parsed to prove it is well formed, and it has two
		// exception elements, the second of which holds inner as its error text.
		String xml = ExceptionFormatter.getXML(new Exception("outer",new IllegalStateException("inner",new Error("root"))));
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
									.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2,doc.getElementsByTagName("exception").getLength());
		assertEquals("inner",doc.getElementsByTagName("error").item(1).getTextContent());
		assertTrue(ExceptionFormatter.getHTML(new Exception("outer",new Error("root"))).contains("outer"));
	}
	@Test
	public void textCustomizerVariablesAndConditions() throws Exception {
		Properties vars = new Properties();
		vars.setProperty("env","pro");
		vars.setProperty("host","example.org");
		// $[host]$ is replaced by its property, each #if block tests $env$ against a |-separated
		// list, and $[none]$ has no property, so it stays.
		String text = "<a>$[host]$</a><!--#if{$env$=='des|pro'}<b>on</b>#endif--><!--#if{$env$=='des'}<c/>#endif-->$[none]$";
		// The first block matches pro and is kept without its comment markers; the second does not
		// match and is removed.
		assertEquals("<a>example.org</a><b>on</b>$[none]$",new TextCustomizer().customize(new StringReader(text),vars));
		// With true, a block whose condition fails is left as written instead of removed.
		assertEquals("<a>example.org</a><b>on</b><!--#if{$env$=='des'}<c/>#endif-->$[none]$",
					 new TextCustomizer(true).customize(new StringReader(text),vars));
	}
}
